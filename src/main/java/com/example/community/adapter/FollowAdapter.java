/*
 * Shows a list of users, each with avatar, name, title, a verified badge and a follow toggle, and
 * lets the current user follow or unfollow them from the row. Callers hand in the list through
 * setData. Each bind runs ViewHolder.refreshUi, which compares the row's userId with the stored
 * "uid" to decide whether the toggle appears at all. A click passes the login check, then goes to
 * CommunityBiz, and only a status of 200 flips the row's followed flag and rebinds the list, so
 * the button style always comes from the bean and never from the click itself.
 */
package com.example.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.bumptech.glide.Glide;
import com.example.community.R;
import com.example.community.model.UserInfoBean;
import com.example.community.model.biz.CommunityBiz;
import com.qiniu.android.utils.StringUtils;

import java.util.List;

public class FollowAdapter extends BaseViewHolderAdapter {

    /**
     * Set by setData and null until then, which getItemCount reports as zero rows; the follow
     * callbacks edit these same bean objects in place.
     */
    public List<UserInfoBean> list;
    private String meUserId;  // 我的用户id

    public FollowAdapter(Context context) {
        super(context);

        // Read once here; if nothing is stored yet, refreshUi reads it again on later binds, so a
        // uid stored after the adapter was built is still picked up.
        meUserId = Utils.obtainData(context, "uid", null);
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_follow"), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Assumes list is non-null, which holds because getItemCount returns zero for a null list
        // and no bind is then requested.
        holder.refreshUi(position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }


    /**
     * Replaces the whole list and redraws every row, with no diffing.
     */
    public void setData(List<UserInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public class ViewHolder extends BaseViewHolder {

        private ImageView riHeader;
        private TextView tvname;
        private TextView tvTitle;
        private ImageView ivIsVip;
        private TextView tvFollow;

        public ViewHolder(Context context, View view) {
            super(context,view);

            riHeader = (ImageView) getView(view, Res.getWidgetID("ri_header"));
            tvname = (TextView) getView(view, Res.getWidgetID("tv_name"));
            tvTitle = (TextView) getView(view, Res.getWidgetID("tv_title"));
            ivIsVip = (ImageView) getView(view, Res.getWidgetID("iv_isvip"));
            tvFollow = (TextView) getView(view, Res.getWidgetID("tv_follow"));
        }

        @Override
        public void refreshUi(int pos, BaseBean model) {
            final UserInfoBean userInfo = (UserInfoBean) model;
            Glide.with(context)
                    .load(userInfo.userAvatar)
                    .placeholder(Res.getMipMapID("icon_comm_person_default"))
                    .error(Res.getMipMapID("icon_comm_person_default"))
                    .dontAnimate()
                    .into(riHeader);
            tvname.setText(userInfo.userName);
            tvTitle.setText(userInfo.userTitle);
            if (StringUtils.isBlank(meUserId)){
                meUserId = Utils.obtainData(context, "uid", null);
            }
            // Hides the toggle only when the row's userId equals the stored uid exactly; a missing
            // uid leaves the toggle visible on every row.
            if (userInfo.userId.equals(meUserId)){
                tvFollow.setVisibility(View.GONE);
            } else {
                tvFollow.setVisibility(View.VISIBLE);
            }

            if (userInfo.isV == 1) {
                ivIsVip.setVisibility(View.VISIBLE);
            } else {
                ivIsVip.setVisibility(View.GONE);
            }

            // Only a value of 1 counts as followed; any other value gets the follow style.
            if (userInfo.followed == 1) {
                setFollow(true);
            } else {
                setFollow(false);
            }

            // A new listener is attached on every bind so that a recycled holder acts on its
            // current bean, not the one it showed before.
            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent unless the login check passes; the 200 argument is handed to
                    // Configs unchanged.
                    if (Configs.isLogin(context, 200)) {

                        if (userInfo.followed == 1) {
                            // 取消关注
                            CommunityBiz.getInstance().cancelFollow(context, userInfo.userId, 2, new OnHttpRequestListener<BaseBean>() {
                                @Override
                                public void onResult(int status, String msg, BaseBean t) {
                                    // Only status 200 changes local state: the server's message
                                    // becomes the toast, and notifyDataSetChanged rebinds so
                                    // setFollow draws the row with followed = 0.
                                    if (status == 200) {
                                        ToastUtils.showShort(context ,msg);
                                        userInfo.followed = 0;
                                        notifyDataSetChanged();

                                    } else {
                                        ToastUtils.showShort(context ,"取消关注失败");
                                    }
                                }
                            });
                        } else {
                            // The follow request carries the current user's stored name and photo,
                            // read at click time, alongside the target's userId.
                            String userPhoto = Utils.obtainData(context, "user_photo", null);
                            String username = Utils.obtainData(context, "username", null);
                            // 添加关注
                            CommunityBiz.getInstance().addFollow(context, username, userPhoto, userInfo.userId, 2, new OnHttpRequestListener<BaseBean>() {

                                @Override
                                public void onResult(int status, String msg, BaseBean t) {
                                    if (status == 200) {
                                        ToastUtils.showShort(context ,msg);
                                        userInfo.followed = 1;
                                        notifyDataSetChanged();
                                    } else {
                                        ToastUtils.showShort(context ,"关注失败");
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Styles the toggle from one boolean: followed clears the icon and its padding and shows
         * the unfollow label in gray on a framed background; not followed puts the follow icon
         * left of the label with 7 px padding and red text. Both branches set every property
         * because a recycled view may still show the other state.
         */
        private void setFollow(boolean isFollowed) {
            if (isFollowed) {
                tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvFollow.setCompoundDrawablePadding(0);
                tvFollow.setBackgroundResource(R.drawable.comm_gray_radius_frame);
                tvFollow.setText("取消关注");
                tvFollow.setTextColor(Color.parseColor("#84888B"));
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_comm_follow);
                tvFollow.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                tvFollow.setCompoundDrawablePadding(7);
                tvFollow.setBackgroundResource(R.drawable.comm_topic_followed);
                tvFollow.setText("关注");
                tvFollow.setTextColor(Color.parseColor("#F54343"));
            }
        }
    }
}
