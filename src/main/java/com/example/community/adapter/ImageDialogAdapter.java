/*
 * Fills a picker grid in one of two modes chosen by spanNum: 4 shows animated images loaded with
 * Glide as GIFs, and 7 shows text from each bean's getUnicode(). The constructor fixes one square
 * tile width for the mode, and each holder applies it once. A tap hands the bean's url, the tile's
 * current text and the position to the abstract selectImage.
 */
package com.example.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.bumptech.glide.Glide;
import com.example.community.model.CommDialogPhotoBean;
import com.example.community.util.ScreenUtils;

import java.util.List;

public abstract class ImageDialogAdapter extends BaseViewHolderAdapter {
    public List<CommDialogPhotoBean> mList;

    /**
     * Only 4 and 7 are tested; any other value gets the one-seventh width but binds in image mode.
     */
    private int spanNum;

    private int width;

    public ImageDialogAdapter(Context context, int spanNum) {
        super(context);
        this.spanNum = spanNum;
        if (spanNum == 4) {
            // Four columns across 626/750 of the screen: on a 1080 px screen 1080*626/750 = 901,
            // then 901/4 = 225 px per tile, while the other branch gives 1080/7 = 154 px.
            this.width = ScreenUtils.getScreenWidth(context) * 626/750/4;
        } else {
            this.width = ScreenUtils.getScreenWidth(context)/7;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_dialog_image"), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, final int position) {
        final CommDialogPhotoBean commDialogPhotoBean = mList.get(position);
        final ViewHolder holder = (ViewHolder) baseHolder;
        // Bind sets the final visibility of both views, overriding what the holder constructor
        // chose, and in image mode clears the text so a reused text tile does not carry old
        // content into the code passed on tap.
        if (spanNum == 7) {
            holder.ivImage.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(commDialogPhotoBean.getUnicode());
        } else {
            holder.ivImage.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.GONE);
            Glide.with(context).load(commDialogPhotoBean.url).asGif().placeholder(Res.getMipMapID("img_default")).error(Res.getMipMapID("img_default")).into(holder.ivImage);
            holder.tvTitle.setText("");
        }

        if (holder != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The code argument is read from the TextView at tap time, so it matches
                    // whatever the last bind wrote there.
                    selectImage(commDialogPhotoBean.url, holder.tvTitle.getText().toString(), position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    public abstract void selectImage(String imageUrl, String code, int index);

    public class ViewHolder extends BaseViewHolder {

        public LinearLayout llTop;
        public ImageView ivImage;
        public TextView tvTitle;

        public ViewHolder(Context context, View convertView) {
            super(context, convertView);
            llTop = (LinearLayout) getView(convertView, Res.getWidgetID("ll_top"));
            ivImage = (ImageView) getView(convertView, Res.getWidgetID("iv_image"));
            tvTitle = (TextView) getView(convertView, Res.getWidgetID("tv_title"));
            if (spanNum == 4) {
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            // 设置条目为正方形
            ViewGroup.LayoutParams layoutParams = llTop.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                layoutParams.height = width;
                llTop.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void refreshUi(int position, BaseBean model) {

        }

    }
}
