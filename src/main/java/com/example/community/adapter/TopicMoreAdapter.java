/*
 * Lists topics. Each row shows a title, a participant count and an image, and a tap opens the
 * topic screen for that topic's id. The image header is sized from the screen width so it keeps a
 * fixed aspect ratio.
 */
package com.example.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.bumptech.glide.Glide;
import com.example.community.model.TopicsBean;
import com.example.community.util.ScreenUtils;

import java.util.List;

public class TopicMoreAdapter extends BaseViewHolderAdapter{
    public List<TopicsBean>topicsList;
    public TopicMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no root, so the row's own layout params are not taken from the
        // RecyclerView.
        View itemView=View.inflate(context, Res.getLayoutID("item_comm_topic_adpater"),null);
        return new ViewHolder(context,itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final TopicsBean bean=topicsList.get(position);
        holder.refreshUi(position,bean);
        if (holder.itemView!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("id",bean.id);
                    // The target activity is named as a string, so the screen is resolved only
                    // when the intent starts.
                    intent.setClassName(context,"com.example.community.activity.TopicActivity");
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return topicsList!=null?topicsList.size():0;
    }

    public class ViewHolder extends BaseViewHolder{
        private RelativeLayout rlTop;
        private ImageView image;
        private TextView tvTitle;
        private TextView tvContent;

        public ViewHolder(Context context, final View itemView) {
            super(context, itemView);
            rlTop=(RelativeLayout)getView(itemView, Res.getWidgetID("rl_top"));
            image=(ImageView)getView(itemView,Res.getWidgetID("image"));
            tvTitle=(TextView)getView(itemView,Res.getWidgetID("tv_title"));
            tvContent=(TextView)getView(itemView,Res.getWidgetID("tv_content"));
            ViewGroup.LayoutParams params= rlTop.getLayoutParams();
            if (params!=null){
                // Sets the header height to screen width × 148 / 345. On a 1080-pixel screen that
                // is 159840 / 345 = 463 pixels. The multiply comes before the divide so integer
                // division does not round to zero.
                params.height= ScreenUtils.getScreenWidth(context)*148/345;
                rlTop.setLayoutParams(params);
            }
        }

        @Override
        public void refreshUi(int position, BaseBean baseBean) {
            TopicsBean bean=(TopicsBean) baseBean;
            tvTitle.setText(bean.title);
            // Appends the suffix for "people joined the discussion"; for example 25 shows
            // "25人参与讨论".
            tvContent.setText(bean.postingCount+"人参与讨论");
            // Loads the image as a bitmap and shows img_default both while loading and when the
            // load fails.
            Glide.with(context).load(bean.imageUrl).asBitmap()
                    .placeholder(Res.getMipMapID("img_default"))
                    .error(Res.getMipMapID("img_default"))
                    .into(image);
        }
    }

}
