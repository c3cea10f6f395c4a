/*
 * Shows up to ten topics as image cards with a title, each sized from the screen width. The
 * constructor flag isFalls is read when each holder is built. It decides whether the title carries
 * a left-hand ribbon drawable and which fixed label the title starts with. That label is replaced
 * by the topic's title on every bind. The host fills the public list and implements onSelect,
 * which fires when a card is tapped.
 */
package com.example.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.example.community.R;
import com.example.community.model.TopicsBean;
import com.example.community.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class CommunityTopicAdapter extends BaseViewHolderAdapter {

    private boolean isFalls = false;//是否以瀑布流形式显示

    public CommunityTopicAdapter(Context context, boolean isFalls) {
        super(context);
        this.isFalls = isFalls;
    }

    public List<TopicsBean> list;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Res.getLayoutID("item_comm_topic_hor_adpater"), parent, false);
        return new ViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final TopicsBean topicsBean = list.get(position);
        holder.refreshUi(position, topicsBean);
        if (holder != null) {
            // The listener is rebuilt on each bind so that it captures the bean at this position
            // after recycling.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelect(topicsBean);
                }
            });
        }
    }

    public class ViewHolder extends BaseViewHolder {
        private RelativeLayout rlTop;
        private TextView tvTitle;
        private ImageView image;

        public ViewHolder(Context context, View itemView) {
            super(context, itemView);
            rlTop = (RelativeLayout) getView(itemView, Res.getWidgetID("rl_top"));
            tvTitle = (TextView) getView(itemView, Res.getWidgetID("tv_title"));
            image = (ImageView) getView(itemView, Res.getWidgetID("image"));
            ViewGroup.LayoutParams layoutParams = rlTop.getLayoutParams();
            if (layoutParams != null) {
                // The width is 296/750 of the screen and the height keeps a 149:64 shape. On a
                // 1080-pixel screen this gives 1080*296/750 = 426, then 426*64/149 = 182, both by
                // integer division.
                layoutParams.width = ScreenUtils.getScreenWidth(context) * 296 / 750;
                layoutParams.height = (layoutParams.width) * 64 / 149;
                rlTop.setLayoutParams(layoutParams);
            }

            // The compound drawable stays for the holder's whole life, because refreshUi only
            // changes the text.
            if (isFalls) {
                //这里只有高考——加一个彩带
                Drawable gift = context.getResources().getDrawable(R.mipmap.icon_comm_topic_left);
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(gift, null, null, null);
                tvTitle.setCompoundDrawablePadding(1);
                tvTitle.setText("2019高考成功");
            } else {
                tvTitle.setText("#2019高考成功");
            }
        }

        @Override
        public void refreshUi(int position, BaseBean base) {
            TopicsBean topicsBean = (TopicsBean) base;
            // Overwrites the fixed label set in the constructor. The ribbon drawable, if one was
            // added, is kept.
            tvTitle.setText(topicsBean.title);
            ImageLoader.getInstance().displayImage(topicsBean.imageUrl, image, MyApplication.initDisplayImageOptions(context));
        }
    }


    @Override
    public int getItemCount() {
        if (list != null) {
            // Caps the count at ten whatever the list length.
            if (list.size() > 10) {
                return 10;
            } else {
                return list.size();
            }
        } else {
            return 0;
        }
    }

    public abstract void onSelect(TopicsBean bean);
}
