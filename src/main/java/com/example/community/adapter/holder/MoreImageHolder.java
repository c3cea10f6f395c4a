/*
 * Binds a multi-image community post into a list row. Exactly four images go to a block of four
 * ImageViews; each is sized square and opens ImagesDialog at its own index through onClick and
 * imagesUrlList. Any other count goes to a non-scrolling grid RecyclerView with 3 columns above
 * two images and 2 otherwise, whose freshly built ImageAdapter opens the same dialog with the list
 * it passes back. Author, text and footer views are filled through RecommendUtils in every case.
 */
package com.example.community.adapter.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.example.community.R;
import com.example.community.adapter.ImageAdapter;
import com.example.community.model.CommunityListBean;
import com.example.community.model.ImagesBean;
import com.example.community.util.RecommendUtils;
import com.example.community.util.ScreenUtils;
import com.example.community.util.Utils;
import com.example.community.view.ImagesDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the four fixed images; setImageUrl registers it on each of
 * them.
 */
public class MoreImageHolder extends BaseViewHolder implements View.OnClickListener {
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
    private LinearLayout llFourPhoto;
    private ImageView ivImageOne, ivImageTwo, ivImageThree, ivImageFour;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    private boolean isTopic;
    /**
     * URLs for the four-image case, in ImagesBean order, so indexes 0 to 3 in onClick line up with
     * the four views; grid-mode binds leave it as it was.
     */
    private List<String> imagesUrlList = new ArrayList<>();

    public MoreImageHolder(Context context, View itemView, boolean isTopic) {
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
        llFourPhoto = (LinearLayout) getView(itemView, Res.getWidgetID("ll_four_photo"));
        ivImageOne = (ImageView) getView(itemView, Res.getWidgetID("iv_image_one"));
        ivImageTwo = (ImageView) getView(itemView, Res.getWidgetID("iv_image_two"));
        ivImageThree = (ImageView) getView(itemView, Res.getWidgetID("iv_image_three"));
        ivImageFour = (ImageView) getView(itemView, Res.getWidgetID("iv_image_four"));
        recyclerView = (RecyclerView) getView(itemView, Res.getWidgetID("rv_more_image"));
        // The nested grid neither takes part in nested scrolling nor takes focus on touch, so the
        // outer list keeps handling scroll gestures.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
    }

    @Override
    public void refreshUi(int position, BaseBean data) {
        final CommunityListBean bean = (CommunityListBean) data;
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        List<ImagesBean> imagesList = bean.images;
        // A null image list changes neither area's visibility, so both keep what the previous bind
        // set.
        if (imagesList != null) {
            if (imagesList.size() == 4) {
                llFourPhoto.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // the holder is reused, so drop the urls of the previous item
                imagesUrlList.clear();
                for (int i = 0; i < imagesList.size(); i++) {
                    imagesUrlList.add(imagesList.get(i).imageUrl);
                }
                setImageSize(ivImageOne, imagesList.get(0));
                setImageSize(ivImageTwo, imagesList.get(1));
                setImageSize(ivImageThree, imagesList.get(2));
                setImageSize(ivImageFour, imagesList.get(3));
            } else {
                llFourPhoto.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // E.g. 3 or 5 and more images use three columns, and 1 or 2 use two. An empty list
                // also gets two columns and an empty adapter.
                if (imagesList.size() > 2) {
                    setLayoutManager(3);
                } else {
                    setLayoutManager(2);
                }
                // A new adapter is built on each bind; its click opens ImagesDialog with the list
                // and index the adapter hands back, not with imagesUrlList.
                imageAdapter = new ImageAdapter(context) {
                    @Override
                    public void onclick(List<String> list, int select_index) {
                        ImagesDialog dialog = new ImagesDialog(context);
                        dialog.images = list;
                        dialog.select_index = select_index;
                        dialog.show();
                    }
                };
                recyclerView.setAdapter(imageAdapter);
                imageAdapter.setList(imagesList);
            }
        }
        RecommendUtils.recommendTopView(context, 5, tvOpen, tvName, tvTime, tvContent, roundedImageView, bean);
        RecommendUtils.recommendBottomView(context, isTopic, tvLocation, tvLabel, tvCommentCount, tvLikeCount, bean);
    }

    private void setImageUrl(ImageView view, String url) {
        Utils.setGlide(context, view, url);
        view.setOnClickListener(this);
    }

    /**
     * Loads the image and registers this holder as its click listener. It then sizes the view
     * square at 200/750 of the screen width, e.g. 1080 * 200 / 750 = 288 px; a view without layout
     * params keeps its size.
     */
    private void setImageSize(ImageView iv, ImagesBean bean) {
        setImageUrl(iv, bean.imageUrl);
        int width = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        if (params != null) {
            params.height = params.width = width * 200 / 750;
            iv.setLayoutParams(params);
        }
    }

    private void openImageDialog(int select_index) {
        ImagesDialog dialog = new ImagesDialog(context);
        dialog.images = imagesUrlList;
        dialog.select_index = select_index;
        dialog.show();
    }

    /**
     * Maps the view id to its index in imagesUrlList; ids other than the four are ignored. The ids
     * are compared with R.id constants while the views were found via Res.getWidgetID, so both
     * must name the same resources.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_image_one) {
            openImageDialog(0);
        } else if (id == R.id.iv_image_two) {
            openImageDialog(1);
        } else if (id == R.id.iv_image_three) {
            openImageDialog(2);
        } else if (id == R.id.iv_image_four) {
            openImageDialog(3);
        }
    }

    /**
     * Builds a grid with spanCount columns that refuses to scroll in either direction, so the grid
     * inside the row never consumes scroll gestures.
     */
    public void setLayoutManager(int spanCount) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
    }
}
