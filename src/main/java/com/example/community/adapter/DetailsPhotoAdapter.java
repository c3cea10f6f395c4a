/*
 * Shows a post's images as full-width cards and opens ImagesDialog at the tapped image. setList
 * stores the beans and rebuilds imagesUrl, a parallel list of their URLs, so the dialog can page
 * through every image. Positions in list and imagesUrl match. Each bind sizes the card from the
 * screen width and the image's reported dimensions, then loads the image with Utils.setGlide.
 */
package com.example.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.example.community.model.ImagesBean;
import com.example.community.util.ScreenUtils;
import com.example.community.util.SizeUtils;
import com.example.community.util.Utils;
import com.example.community.view.ImagesDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailsPhotoAdapter extends BaseViewHolderAdapter {
    public DetailsPhotoAdapter(Context context) {
        super(context);
    }

    public List<ImagesBean> list;
    private List<String> imagesUrl;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout attributes from XML are not applied.
        // Sizing is applied to the inner rl_top instead.
        View view = View.inflate(context, Res.getLayoutID("item_comm_details_photo_adpater"), null);
        return new ViewHolder(context, view);
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.refreshUi(position, list.get(position));
        if (holder.itemView != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagesDialog imageDialog = new ImagesDialog(context);
                    imageDialog.images = imagesUrl;
                    // position is captured at bind time and used as the dialog's starting index
                    // into imagesUrl.
                    imageDialog.select_index = position;
                    imageDialog.show();
                }
            });
    }

    /**
     * Requires a non-null list. The URL list is cleared and refilled rather than replaced, so an
     * open dialog holding the same list sees the new URLs.
     */
    public void setList(List<ImagesBean> list) {
        this.list = list;
        if (imagesUrl == null)
            imagesUrl = new ArrayList<>();
        else
            imagesUrl.clear();
        for (int i = 0; i < list.size(); i++) {
            imagesUrl.add(list.get(i).imageUrl);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder {
        private RelativeLayout rlTop;
        private ImageView image;

        public ViewHolder(Context context, View itemView) {
            super(context, itemView);
            rlTop = (RelativeLayout) getView(itemView, Res.getWidgetID("rl_top"));
            image = (ImageView) getView(itemView, Res.getWidgetID("image"));
        }

        @Override
        public void refreshUi(int position, BaseBean base) {
            ImagesBean imagesBean = (ImagesBean) base;
            // The card width is the screen width minus SizeUtils.dip2px(context, 40). For example,
            // if that call returns 120 on a 1080-pixel screen, the width is 960.
            int realImageWith = ScreenUtils.getScreenWidth(context) - SizeUtils.dip2px(context, 40);
            ViewGroup.LayoutParams layoutParams = rlTop.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = realImageWith;
                int imageHeight = imagesBean.imageHeight;
                int imageWidth = imagesBean.imageWidth;
                if (imageHeight == 0 || imageWidth == 0) {
                    // Missing dimensions fall back to a 345:148 shape: on a 960-wide card,
                    // 960*148/345 = 411.
                    layoutParams.height = realImageWith * 148 / 345;
                } else {
                    // height is capped at twice the width
                    double ratio = (double) imageHeight / imageWidth;
                    if (ratio > 2) {
                        layoutParams.height = 2 * realImageWith;
                    } else {
                        // The height follows the image's aspect with integer math. For example, a
                        // 1000x1500 image on a 960-wide card gives 960*1500/1000 = 1440, while a
                        // 1000x3000 image (ratio 3) is held to 1920.
                        layoutParams.height = (layoutParams.width) * imageHeight / imageWidth;
                    }
                }
                rlTop.setLayoutParams(layoutParams);
            }
            Utils.setGlide(context, image, imagesBean.imageUrl);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

}
