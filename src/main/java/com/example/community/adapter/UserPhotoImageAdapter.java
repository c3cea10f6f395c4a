/*
 * Shows the images of one post in a grid. setList stores the image beans and copies their URLs
 * into imageUrl. Tapping an image opens a full image dialog with all the URLs, starting at the
 * tapped position. Each cell's height is scaled from the screen width.
 */
package com.example.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.example.community.model.ImagesBean;
import com.example.community.util.ScreenUtils;
import com.example.community.util.Utils;
import com.example.community.view.ImagesDialog;

import java.util.ArrayList;
import java.util.List;

/**我的相册内容*/
public class UserPhotoImageAdapter extends BaseViewHolderAdapter {
    private List<ImagesBean> list;
    /**
     * Filled by setList in the same order as list, so one position indexes both lists.
     */
    private List<String>imageUrl;

    public UserPhotoImageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("comm_item_user_image"),parent,false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.refreshUi(position,list.get(position));
        if (holder.itemView!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the whole URL list and the tapped index, so viewing starts
                    // at that image.
                    ImagesDialog dialog=new ImagesDialog(context);
                    dialog.images=imageUrl;
                    dialog.select_index=position;
                    dialog.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }


    /**
     * list must not be null, since its size is read right away. Each ImagesBean's imageUrl is
     * appended to imageUrl, and then the grid is redrawn.
     */
    public void setList(List<ImagesBean> list) {
        this.list = list;
        if (imageUrl==null){
            imageUrl=new ArrayList<>();
        }
        for (int index=0;index<list.size();index++){
            imageUrl.add(list.get(index).imageUrl);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder{
        private LinearLayout llTop;
        private ImageView ivImage;

        public ViewHolder(Context context, View item) {
            super(context, item);
            llTop=(LinearLayout) getView(item,Res.getWidgetID("ll_top"));
            ivImage=(ImageView) getView(item,Res.getWidgetID("iv_image"));
            ViewGroup.LayoutParams params= llTop.getLayoutParams();
            if (params!=null){
                // Cell height is screen width × 184 / 750. On a 1080-pixel screen that is 198720 /
                // 750 = 264 pixels after integer division.
                params.height=ScreenUtils.getScreenWidth(context)*184/750;
                llTop.setLayoutParams(params);
            }
        }

        @Override
        public void refreshUi(int position, BaseBean baseBean) {
            ImagesBean bean=(ImagesBean)baseBean;
            // In the four-column grid, positions 3, 7, 11 and so on are the last cell of a row.
            // Only those cells get the setMargin call with 0, 0, 0, 6.
            if (position%4==3){
                Utils.setMargin(llTop,0,0,0,6);
            }
            // The image is loaded through the module's own Utils.setGlide helper.
            Utils.setGlide(context,ivImage,bean.imageUrl);
        }
    }

}
