/*
 * Shows up to five follower avatars, each with a verified badge when the follower's isV is 1.
 * Callers assign the public followers list. Binding hands each item to the holder's refreshUi,
 * which loads the avatar through the shared ImageLoader with the person display options.
 */
package com.example.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.example.community.model.FollowersBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MemberAdapter extends BaseViewHolderAdapter {

    public List<FollowersBean> followers;


    public MemberAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, while the holder still gets the adapter's context
        // for image loading.
        View view = LayoutInflater.from(parent.getContext()).inflate(Res.getLayoutID("member_adapter_item"), parent, false);
        return new ViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        FollowersBean follower = followers.get(position);

        holder.refreshUi(position, follower);
    }

    @Override
    public int getItemCount() {
        if (followers != null) {
            // Caps the row count at five: 8 followers give 5 rows and 3 give 3, so entries after
            // the fifth are never bound.
            return followers.size() < 5 ? followers.size() : 5;
        }
        return 0;
    }



    public class ViewHolder extends BaseViewHolder {

        public ItemColorFilterImageView user_member;
        public ItemColorFilterImageView iv_isvip;

        public ViewHolder(Context context, View itemView) {
            super(context, itemView);

            this.user_member = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("user_member"));
            this.iv_isvip = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("iv_isvip"));
        }

        @Override
        public void refreshUi(int position, BaseBean model) {
            FollowersBean follower = (FollowersBean) model;
            // Set on every bind so a recycled holder loses a badge left over from an earlier
            // follower.
            iv_isvip.setVisibility(follower.isV == 1 ? View.VISIBLE : View.GONE);
            ImageLoader.getInstance().displayImage(follower.userAvatar, user_member, MyApplication.initPersonDisplayImageOptions(context));
        }
    }
}
