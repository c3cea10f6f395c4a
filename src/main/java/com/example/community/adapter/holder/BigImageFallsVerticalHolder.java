/*
 * Binds a post to a waterfall-grid card that shows only the post's first image. refreshUi toggles
 * the verified badge from isV and hands the name, avatar, text, label, like count and open views
 * to RecommendUtils.recommendFallsBottomView. It then sizes and loads the first image and shows
 * the location row when position is not blank. Each branch sets visibility both ways, so a holder
 * rebound to another post does not keep the previous post's state.
 */
package com.example.community.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.android.jsbcmasterapp.utils.Utils;
import com.example.community.model.CommunityListBean;
import com.example.community.model.ImagesBean;
import com.example.community.util.RecommendUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.android.utils.StringUtils;

/**
 * 瀑布流图片布局：显示第一张图片，高度按图片比例
 */
public class BigImageFallsVerticalHolder extends BaseViewHolder {
    /**
     * Only forwarded to recommendFallsBottomView.
     */
    private boolean isTopic = false;
    private ItemColorFilterImageView iv_isvip;
    private RoundedImageView riHeader;
    private TextView tvName, tvContent, tvLikeCount, tvLocation, tvLabel, tvOpen;
    private LinearLayout llLocation;
    private ImageView ivImage;

    public BigImageFallsVerticalHolder(Context context, View itemView, boolean isTopic) {
        super(context, itemView);
        this.isTopic = isTopic;
        iv_isvip = getView(itemView, Res.getWidgetID("iv_isvip"));
        riHeader = getView(itemView, Res.getWidgetID("ri_header"));
        tvName = getView(itemView, Res.getWidgetID("tv_name"));
        tvContent = getView(itemView, Res.getWidgetID("tv_content"));
        tvLikeCount = getView(itemView, Res.getWidgetID("tv_like_count"));
        llLocation = getView(itemView, Res.getWidgetID("ll_location"));
        tvLocation = getView(itemView, Res.getWidgetID("tv_location"));
        tvLabel = getView(itemView, Res.getWidgetID("tv_label"));
        tvOpen = getView(itemView, Res.getWidgetID("tv_open"));
        ivImage = getView(itemView, Res.getWidgetID("iv_image"));
    }

    /**
     * 图片宽为一列的宽度，高按图片宽高比；没有宽高时显示为正方形
     */
    private void setImageSize(ImagesBean image) {
        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        // Column width is the screen width less 30dp, halved for two columns. For example, with a
        // screen width of 1080 and 30dp at 90 px, (1080 - 90) / 2 = 495 px.
        int width = (MyApplication.width - Utils.dip2px(context, 30)) / 2;
        // If either dimension is 0, the ratio is skipped, which avoids dividing by zero, and the
        // card falls back to a square.
        if (image.imageWidth != 0 && image.imageHeight != 0) {
            // Double division keeps the ratio exact before truncation; for example, an 800x1200
            // image in a 495 px column gets 1.5 * 495 = 742 px.
            lp.height = (int) ((double) image.imageHeight / image.imageWidth * width);
        } else {
            lp.height = width;
        }
        ivImage.setLayoutParams(lp);
    }

    @Override
    public void refreshUi(int position, BaseBean baseBean) {
        final CommunityListBean bean = (CommunityListBean) baseBean;
        // Only the value 1 shows the badge; any other value hides it.
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        // Passes 5, less than the 8 passed by the text-only card.
        RecommendUtils.recommendFallsBottomView(context, 5, tvOpen, tvLabel, tvLikeCount, tvContent, tvName, riHeader, isTopic, bean);
        // A null or empty image list hides the image view.
        if (bean.images != null && bean.images.size() > 0) {
            ivImage.setVisibility(View.VISIBLE);
            // The size is set before loading, so the card already has its final height while the
            // image arrives.
            setImageSize(bean.images.get(0));
            com.example.community.util.Utils.setGlide(context, ivImage, bean.images.get(0).imageUrl);
        } else {
            ivImage.setVisibility(View.GONE);
        }
        // A null or whitespace-only position hides the whole location row.
        if (StringUtils.isBlank(bean.position)) {
            llLocation.setVisibility(View.GONE);
        } else {
            llLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(bean.position);
        }
    }
}
