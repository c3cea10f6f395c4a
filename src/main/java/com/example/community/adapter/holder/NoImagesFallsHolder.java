/*
 * Binds a text-only post to a waterfall-grid card. refreshUi shows the verified badge when isV is
 * 1 and passes the remaining views to RecommendUtils.recommendFallsBottomView, which fills them
 * from the post. The holder keeps no image or location views, so the badge is the only view whose
 * visibility it sets directly.
 */
package com.example.community.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.example.community.model.CommunityListBean;
import com.example.community.util.RecommendUtils;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 瀑布流纯文字布局
 */
public class NoImagesFallsHolder extends BaseViewHolder {
    /**
     * Only forwarded to recommendFallsBottomView.
     */
    private boolean isTopic = false;
    private ItemColorFilterImageView iv_isvip;
    private RoundedImageView riHeader;
    private TextView tvName, tvContent, tvLikeCount, tvLabel, tvOpen;

    public NoImagesFallsHolder(Context context, View itemView, boolean isTopic) {
        super(context, itemView);
        this.isTopic = isTopic;
        iv_isvip = getView(itemView, Res.getWidgetID("iv_isvip"));
        riHeader = getView(itemView, Res.getWidgetID("ri_header"));
        tvName = getView(itemView, Res.getWidgetID("tv_name"));
        tvContent = getView(itemView, Res.getWidgetID("tv_content"));
        tvLikeCount = getView(itemView, Res.getWidgetID("tv_like_count"));
        tvLabel = getView(itemView, Res.getWidgetID("tv_label"));
        tvOpen = getView(itemView, Res.getWidgetID("tv_open"));
    }

    @Override
    public void refreshUi(int position, BaseBean baseBean) {
        // The cast assumes the adapter supplies a CommunityListBean; any other BaseBean throws
        // ClassCastException here.
        final CommunityListBean bean = (CommunityListBean) baseBean;
        // Setting GONE for any value other than 1 clears a badge left from a previously bound
        // post.
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        // 纯文字卡片显示更多行，和列表的 TextHolder 一样
        RecommendUtils.recommendFallsBottomView(context, 8, tvOpen, tvLabel, tvLikeCount, tvContent, tvName, riHeader, isTopic, bean);
    }
}
