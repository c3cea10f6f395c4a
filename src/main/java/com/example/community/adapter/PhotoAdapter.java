/*
 * Shows the photos or the video picked for a post in fixed-size square tiles, with an add tile
 * after the photos. getItemCount and getItemViewType together decide whether that tile appears and
 * where. Binding wires delete on photo tiles and add on the add tile, and both report through the
 * AddOnclickListener the caller sets. Http URLs and local file paths are both loaded with Glide,
 * and deleting the last path tells the listener to hide the list.
 */
package com.example.community.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.AndroidLifecycleUtils;
import com.android.jsbcmasterapp.utils.ColorFilterImageView;
import com.bumptech.glide.Glide;
import com.example.community.R;
import com.example.community.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseViewHolderAdapter {

    static final int TYPE_ADD = 1;
    static final int TYPE_PHOTO = 2;
    /**
     * Upper bound on visible tiles, the add tile included.
     */
    static final int MAX = 9;

    /**
     * Holds the list passed to the constructor, so deletes made here change the caller's list as
     * well.
     */
    public List<String> photoPaths = new ArrayList<>();
    /**
     * When true, tiles show the play overlay, no add tile is offered, and addImage reports video
     * mode.
     */
    public boolean isVideo = false;
    public AddOnclickListener addOnclickListener;

    /**
     * Static because the static holder class reads it; each constructor overwrites it, e.g.
     * 1080*154/750 = 221 px on a 1080 px screen.
     */
    private static int width;

    public PhotoAdapter(Context context, List<String> photoPaths) {
        super(context);
        this.photoPaths = photoPaths;

        width = ScreenUtils.getScreenWidth(this.context)*154/750;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        switch (viewType) {
            case TYPE_PHOTO:
                view = View.inflate(context, Res.getLayoutID("item_comm_picker_item_photo"), null);
                break;
            case TYPE_ADD:
                view = View.inflate(context, Res.getLayoutID("item_comm_posting_add"), null);
                break;
        }
        return new PhotoViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

        if (getItemViewType(position) == TYPE_PHOTO) {
            if (isVideo) {
                photoHolder.ivPlay.setVisibility(View.VISIBLE);
            } else {
                photoHolder.ivPlay.setVisibility(View.GONE);
            }
            photoHolder.image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time, then rebinds every tile so
                    // the new listeners hold positions that match the shortened list.
                    photoPaths.remove(position);
                    if (photoPaths.size() == 0 && addOnclickListener != null) {
                        addOnclickListener.gonePhotoList();
                    }
                    notifyDataSetChanged();
                }
            });
            if (AndroidLifecycleUtils.canLoadImage(photoHolder.ivPhoto.getContext())) {
                // Any path containing "http" is loaded as a URL; anything else is treated as a
                // local file path and wrapped in a file Uri.
                if (photoPaths.get(position).contains("http")) {
                    Glide.with(context)
                            .load(photoPaths.get(position))
                            .centerCrop()
                            .thumbnail(0.1f)
                            .placeholder(R.mipmap.__picker_ic_photo_black_48dp)
                            .error(R.mipmap.__picker_ic_broken_image_black_48dp)
                            .into(photoHolder.ivPhoto);
                } else {
                    Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
                    Glide.with(context)
                            .load(uri)
                            .centerCrop()
                            .thumbnail(0.1f)
                            .placeholder(R.mipmap.__picker_ic_photo_black_48dp)
                            .error(R.mipmap.__picker_ic_broken_image_black_48dp)
                            .into(photoHolder.ivPhoto);
                }

            }
        } else {
            photoHolder.image_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addOnclickListener != null) {
                        addOnclickListener.addImage(isVideo);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Without video the add tile takes one extra slot: 3 photos give 4 tiles, and 9 photos
        // give 10, capped to 9, so no add tile remains once MAX photos are chosen.
        int count = isVideo ? photoPaths.size() : (photoPaths.size() + 1);
        return count > MAX ? MAX : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile sits just past the last photo, e.g. position 3 with 3 photos; in video mode
        // every position is a photo tile.
        return (position == photoPaths.size() && position != MAX && !isVideo) ? TYPE_ADD : TYPE_PHOTO;
    }

    public interface AddOnclickListener {
        void addImage(boolean isVideo);
        void gonePhotoList();
    }

    public static class PhotoViewHolder extends BaseViewHolder {
        private View item;
        private ImageView ivPhoto;
        private View vSelected;
        private ImageView image_delete;
        private ImageView image_add;
        private ColorFilterImageView ivPlay;

        public PhotoViewHolder(final Context context, final View view) {
            super(context, view);
            this.item = view.findViewById(R.id.item);

            // Forces the root to the shared square width, replacing whatever layout params the
            // inflated view had.
            this.item.setLayoutParams(new ViewGroup.LayoutParams(width, width));

            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            if (ivPhoto != null) {
                ivPhoto.setMaxHeight(width);
                ivPhoto.setMaxWidth(width);
            }

            vSelected = view.findViewById(R.id.v_selected);
            image_delete = (ImageView) view.findViewById(R.id.image_delete);
            image_add = (ImageView) view.findViewById(R.id.image_add);

            this.ivPlay = (ColorFilterImageView) view.findViewById(R.id.iv_play);

            // The selection mark from the layout is always hidden in this adapter.
            if (vSelected != null) {
                vSelected.setVisibility(View.GONE);
            }

        }

        @Override
        public void refreshUi(int position, BaseBean model) {

        }
    }
}
