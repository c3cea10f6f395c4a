/*
 * Lists circles. Each row shows the title, member and post counts, a background image and a
 * horizontal strip of followers. Tapping a row passes its bean and position to onSelect, which
 * subclasses implement. circlesList is set by the caller, and a null list shows no rows.
 */
package com.example.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.example.community.model.CirclesBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class SocialCircleMoreAdapter extends BaseViewHolderAdapter{
    public List<CirclesBean>circlesList;
    public SocialCircleMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets layout params from the
        // RecyclerView.
        View item= LayoutInflater.from(parent.getContext()).inflate(Res.getLayoutID("item_socialcircle_more_adpater"),parent,false);
        return new ViewHolder(context,item);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // The row is drawn before its click listener is set.
        final CirclesBean circlesBean=circlesList.get(position);
        holder.refreshUi(position,circlesBean);
        if (holder!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelect(circlesBean,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return circlesList!=null?circlesList.size():0;
    }
    /**
     * Called with the tapped circle and its adapter position.
     */
    public abstract void onSelect(CirclesBean circlesBean,int position);
    public class ViewHolder extends BaseViewHolder{
        private LinearLayout rlTop;
        private TextView tv_member;
        private TextView tv_post;
        private ImageView ivImage;
        private TextView tvTitle;
        private ImageView riBackroung;
        private RecyclerView members_recyclerview;
        private MemberAdapter memberAdapter;
        /**
         * Views are looked up by resource name through Res.getWidgetID and not by generated IDs.
         */
        public ViewHolder(Context context, View item) {
            super(context, item);
            rlTop=(LinearLayout) getView(item,Res.getWidgetID("rl_top"));
            tv_member=(TextView) getView(item,Res.getWidgetID("tv_member"));
            tv_post=(TextView)getView(item,Res.getWidgetID("tv_post"));
            ivImage=(ImageView)getView(item,Res.getWidgetID("iv_image"));
            tvTitle=(TextView)getView(item,Res.getWidgetID("tv_title"));
            riBackroung=(ImageView) getView(item,Res.getWidgetID("ri_backroung"));
            members_recyclerview=(RecyclerView)getView(item,Res.getWidgetID("members_recyclerview"));
        }

        @Override
        public void refreshUi(int position, BaseBean baseBean) {
            CirclesBean circlesBean=(CirclesBean) baseBean;
            tvTitle.setText(circlesBean.title);
            // Appends the suffix for "members"; for example followedCount 12 shows "12成员". The
            // next line does the same with the suffix for "posts".
            tv_member.setText(circlesBean.followedCount+"成员");
            tv_post.setText(circlesBean.postingCount+"贴子");
            ViewTool.setListviewStyleHorizontal(context,members_recyclerview);
            memberAdapter=new MemberAdapter(context);
            memberAdapter.followers=circlesBean.followers;
            members_recyclerview.setAdapter(memberAdapter);
            // Loads the circle image into the background view with the application's shared
            // display options.
            ImageLoader.getInstance().displayImage(circlesBean.imageUrl,riBackroung, MyApplication.initDisplayImageOptions(context));
        }
    }

}
