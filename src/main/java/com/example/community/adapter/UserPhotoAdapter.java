/*
 * Shows the user's posts as a photo album. Each row shows the post's creation time above a nested
 * four-column grid of its images, filled by UserPhotoImageAdapter. The outer list scrolls, while
 * the inner grid is laid out in full and never scrolls.
 */
package com.example.community.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.model.BaseBean;
import com.example.community.model.CommunityListBean;

import java.util.List;

/**我的发表 我的相册*/
public class UserPhotoAdapter extends BaseViewHolderAdapter{
    /**
     * Set by the caller; a null list gives no rows.
     */
    public List<CommunityListBean> list;

    public UserPhotoAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_user_photo_adpater"),parent,false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.refreshUi(position,list.get(position));
    }

    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }

    public class ViewHolder extends BaseViewHolder{
        private TextView tvTime;
        private RecyclerView recyclerview;
        public ViewHolder(Context context, View item) {
            super(context, item);
            tvTime=(TextView)getView(item,Res.getWidgetID("tv_time"));
            recyclerview=(RecyclerView)getView(item,Res.getWidgetID("recyclerview"));
        }

        @Override
        public void refreshUi(int position, BaseBean baseBean) {
            CommunityListBean bean=(CommunityListBean)baseBean;
            // Concatenating with an empty string turns createTime into text whatever its type.
            tvTime.setText(""+bean.createTime);
            // Four columns. Scrolling both ways and nested scrolling are off so the grid does not
            // scroll inside the outer list.
            GridLayoutManager layoutManager=new GridLayoutManager(context,4){
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            // Fixed size and no nested scrolling let the grid take its full height inside the
            // outer list.
            recyclerview.setLayoutManager(layoutManager);
            recyclerview.setHasFixedSize(true);
            recyclerview.setNestedScrollingEnabled(false);
            // A new inner adapter is made on each bind. setList runs after setAdapter and calls
            // notifyDataSetChanged itself.
            UserPhotoImageAdapter adapter=new UserPhotoImageAdapter(context);
            recyclerview.setAdapter(adapter);
            adapter.setList(bean.images);
        }
    }
}
