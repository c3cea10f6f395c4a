/*
 * Binds a text-only community post into a list row. The constructor finds the author, content and
 * footer views by resource name, and refreshUi toggles the verified badge and hands the rest to
 * RecommendUtils.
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

public class TextHolder extends BaseViewHolder {
    private ItemColorFilterImageView iv_isvip;
    private ItemColorFilterImageView roundedImageView;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvLocation;
    private TextView tvLabel;
    private TextView tvOpen;
    private TextView tvCommentCount;
    private TextView tvLikeCount;
    private boolean isTopic;

    /**
     * isTopic is fixed per holder and is only read when the footer is bound.
     */
    public TextHolder(Context context, View itemView, boolean isTopic) {
        super(context, itemView);
        this.isTopic = isTopic;
        iv_isvip = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("iv_isvip"));
        roundedImageView = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("ri_header"));
        tvName = (TextView) getView(itemView, Res.getWidgetID("tv_name"));
        tvTime = (TextView) getView(itemView, Res.getWidgetID("tv_time"));
        tvContent = (TextView) getView(itemView, Res.getWidgetID("tv_content"));
        tvLocation = (TextView) getView(itemView, Res.getWidgetID("tv_location"));
        tvLabel = (TextView) getView(itemView, Res.getWidgetID("tv_label"));
        tvOpen = (TextView) getView(itemView, Res.getWidgetID("tv_open"));
        tvCommentCount = (TextView) getView(itemView, Res.getWidgetID("tv_comment_count"));
        tvLikeCount = (TextView) getView(itemView, Res.getWidgetID("tv_like_count"));
    }

    /**
     * Only isV == 1 shows the badge; other values hide it, so a recycled row drops a previous
     * post's badge. recommendTopView gets 8 here, where the image and video holders pass 5.
     */
    @Override
    public void refreshUi(int position, BaseBean data) {
        final CommunityListBean bean = (CommunityListBean) data;
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        RecommendUtils.recommendTopView(context, 8, tvOpen, tvName, tvTime, tvContent, roundedImageView, bean);
        RecommendUtils.recommendBottomView(context, isTopic, tvLocation, tvLabel, tvCommentCount, tvLikeCount, bean);
    }
}
