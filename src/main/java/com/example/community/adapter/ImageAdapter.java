/*
 * Shows a grid of post images and reports taps to a subclass with the full URL list and the tapped
 * index. setList stores the beans and rebuilds a parallel list of their imageUrl values, which is
 * what onclick receives. Binding sizes each square tile from the screen width and the total image
 * count, then loads it through the shared ImageLoader.
 */
package com.example.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.example.community.model.ImagesBean;
import com.example.community.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageAdapter extends BaseViewHolderAdapter {

    private List<ImagesBean> images;
    /**
     * Kept in the same order as images, so a row index maps to the same entry here; this same list
     * object is cleared and refilled on every setList rather than replaced.
     */
    private List<String> imagesUrl;


    public ImageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_image"), parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {

        // The click listener is set here rather than in the holder so it captures the position for
        // the current bind.
        final ImagesBean imagesBean = images.get(position);
        if (holder.itemView != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick(imagesUrl, position);
                }
            });
        }
        holder.refreshUi(position, imagesBean);
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }


    /**
     * Expects a non-null list, since its size is read directly; the URL list is rebuilt before
     * notifyDataSetChanged so taps after the refresh see the new URLs.
     */
    public void setList(List<ImagesBean> images) {
        this.images = images;
        if (imagesUrl == null) {
            imagesUrl = new ArrayList<>();
        } else {
            imagesUrl.clear();
        }
        for (int i=0; i<images.size(); i++) {
            imagesUrl.add(images.get(i).imageUrl);
        }
        notifyDataSetChanged();
    }

    public abstract void onclick(List<String> images, int index);



    public class ViewHolder extends BaseViewHolder {

        private LinearLayout llTop;
        private ImageView ivImage;

        public ViewHolder(Context context, View convertView) {
            super(context, convertView);
            llTop = (LinearLayout) getView(convertView, Res.getWidgetID("ll_top"));
            ivImage = (ImageView) getView(convertView, Res.getWidgetID("iv_image"));
        }

        @Override
        public void refreshUi(int pos, BaseBean model) {
            ImagesBean imagesBean = (ImagesBean) model;

            int width = ScreenUtils.getScreenWidth(context);
            // One or two images get large tiles and three or more get small ones; on a 1080 px
            // wide screen that is 1080*341/750 = 491 px versus 1080*224/750 = 322 px, with integer
            // division truncating.
            if (images.size() <= 2){
                ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = layoutParams.width = width * 341/750;
                    ivImage.setLayoutParams(layoutParams);
                }
            } else {
                ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = layoutParams.width = width * 224/750;
                    ivImage.setLayoutParams(layoutParams);
                }
            }
            ImageLoader.getInstance().displayImage(imagesBean.imageUrl, ivImage, MyApplication.initDisplayImageOptions(context));
        }
    }
}
