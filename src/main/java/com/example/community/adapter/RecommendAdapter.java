/*
 * Shows community posts in a RecyclerView, either as a plain list or as a waterfall grid, and
 * picks a row holder class from each post's mediaType. In list mode the adapter has two modes. In
 * collection mode each row gets a selection checkbox, the choices are kept in idMap and the
 * selectAll label, and every change is reported through sendMsg. Otherwise each row gets a share
 * button that opens a share dialog, and that dialog can delete the user's own post. Subclasses
 * supply sendMsg and refreshData, and refreshData is called after selected favourites are
 * cancelled.
 */
package com.example.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.base.BaseViewHolderAdapter;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ShareUtils;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.view.share.ShareDialog;
import com.example.community.R;
import com.example.community.adapter.holder.BigImageFallsVerticalHolder;
import com.example.community.adapter.holder.CommVideoHolder;
import com.example.community.adapter.holder.LiveFallsHolder;
import com.example.community.adapter.holder.LiveHolder;
import com.example.community.adapter.holder.MoreImageHolder;
import com.example.community.adapter.holder.NoImagesFallsHolder;
import com.example.community.adapter.holder.TextHolder;
import com.example.community.adapter.holder.VideoFallsHolder;
import com.example.community.model.CommunityListBean;
import com.example.community.model.biz.CommunityBiz;
import com.qiniu.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**推荐 视频 音频 直播*/
public abstract class RecommendAdapter extends BaseViewHolderAdapter{
    /**
     * Callers set this list directly. getItemCount treats null as empty, but binding and
     * getItemViewType index it without a null check.
     */
    public List<CommunityListBean>mList;
    public boolean isTopic=false;//是否是话题 true 话题 false 圈子
    public boolean isCollection=false;//是否是收藏
    public boolean isVisible=false;//个人中心显示标签
    /**
     * Chooses the waterfall holder set in onCreateViewHolder. When true, onBindViewHolder also
     * skips the checkbox and share-button wiring.
     */
    private boolean isFalls;
    /**
     * Controls whether the checkboxes are visible in collection mode; set only through editor.
     */
    private boolean isCheck=false;
    /**
     * Selection label. "全选" marks every row selected and "未全选" marks not all selected; changeBox
     * toggles between the two.
     */
    private String selectAll="全选";
    /**
     * Copied into each holder's playIndex at bind time; -1 until setPlay is called.
     */
    private int play=-1;
    /**
     * Maps adapter position to post id for each checked row; delete sends this map to cancel
     * favourites.
     */
    public Map<Integer, Integer> idMap =new HashMap<Integer, Integer>();
    /**
     * Read from the stored "uid" value at construction; share reads it again if it is still blank.
     */
    private String meUserId;

    /**
     * Only stores the index; rows pick it up the next time they are bound.
     */
    public void setPlay(int play){
        this.play=play;
    }
    public RecommendAdapter(Context context,boolean isFalls,boolean isTopic) {
        super(context);
        this.isFalls=isFalls;
        this.isTopic=isTopic;
        meUserId= Utils.obtainData(context,"uid",null);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (!isFalls){
            switch (viewType){
                case 1:
                    holder=new LiveHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_live"),parent,false),isTopic);
                    break;
                case 2:
                    holder=new CommVideoHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_audio"),parent,false),isTopic);
                    break;
                case 3:
                    holder=new MoreImageHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_square_more_image"),parent,false),isTopic);
                    break;
                case 4:
                    holder=new TextHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_no_image"),parent,false),isTopic);
                    break;
                default:
                    holder=new TextHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_no_image"),parent,false),isTopic);
                    break;
            }
        }else{
            switch (viewType){
                case 1:
                    holder=new LiveFallsHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_falls_live"),parent,false),isTopic);
                    break;
                case 2:
                    holder=new VideoFallsHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_falls_audio"),parent,false),isTopic);
                    break;
                case 3:
                    holder=new BigImageFallsVerticalHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_falls_big_image"),parent,false),isTopic);
                    break;
                case 4:
                    holder=new NoImagesFallsHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_falls_text"),parent,false),isTopic);
                    break;
                default:
                    holder=new NoImagesFallsHolder(context,LayoutInflater.from(context).inflate(Res.getLayoutID("item_comm_falls_text"),parent,false),isTopic);
                    break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final CommunityListBean bean=mList.get(position);
        if (holder.itemView!=null){
            if (!isFalls){
                if (isCollection){
                    // In collection mode the bottom bar is hidden. Checkbox visibility follows
                    // isCheck, and the checked state is set from bean.IsSelected so a recycled
                    // view shows this bean's state rather than the previous one.
                    final CheckBox checkBox=(CheckBox) holder.itemView.findViewById(R.id.checkbox);
                    holder.itemView.findViewById(R.id.rl_item_botoom).setVisibility(View.GONE);
                    if (isCheck){
                        checkBox.setVisibility(View.VISIBLE);
                    }else {
                        checkBox.setVisibility(View.GONE);
                    }
                    if (bean.IsSelected){
                        checkBox.setChecked(true);
                    }else {
                        checkBox.setChecked(false);
                    }

                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When a box is checked, the label becomes "全选" only once idMap holds
                            // as many entries as mList (for example 3 of 3 rows), otherwise "未全选".
                            // Unchecking always gives "未全选". The label is then pushed to the
                            // subclass.
                            bean.IsSelected = checkBox.isChecked();
                            if (checkBox.isChecked()){
                                idMap.put(position,bean.id);
                                selectAll = idMap.size() == mList.size() ? "全选" : "未全选";
                            }else{
                                idMap.remove(position);
                                selectAll = "未全选";
                            }
                            sendMsg(selectAll);
                        }
                    });
                }else{
                    final ImageView imageButton=(ImageView)holder.itemView.findViewById(R.id.iv_share);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share(bean);
                        }
                    });
                }
            }

            // Opens the detail activity by class name, passing the post id and its topic id.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClassName(context,"com.example.community.activity.DetailsActivity");
                    intent.putExtra("id",bean.id);
                    intent.putExtra("topic_id",bean.topicId);
                    context.startActivity(intent);
                }
            });
        }

        // Both values are set before refreshUi so the holder can use them while drawing.
        holder.playIndex=play;
        holder.isVisible=isVisible;
        holder.refreshUi(position,bean);
    }
    /**
     * Builds the share content. The image is the post's first image or a default, and the link is
     * the post detail URL or a default. The title wording depends on type: 0 means a circle,
     * anything else a topic. The delete option is shown only for the user's own post, and a
     * successful delete removes the bean and redraws the list.
     */
    private void share(final CommunityListBean bean) {
        if (StringUtils.isBlank(meUserId)) {
            meUserId = Utils.obtainData(context, "uid", null);
        }
        String imgUrl = bean.images != null && bean.images.size() > 0 ? bean.images.get(0).imageUrl : ShareUtils.DEFAULT_SHARE_IMG;
        String url = StringUtils.isBlank(bean.postingDetailUrl) ? ShareUtils.DEFAULT_SHARE_URL : bean.postingDetailUrl;
        String title = "";
        if (bean.type == 0) {//类型
            title = bean.userName + "参与了" + bean.title + "圈子的讨论";
        } else {
            title = bean.userName + "参与了" + bean.title + "话题的讨论";
        }
        ShareDialog dialog = new ShareDialog(context, false, title, bean.content, imgUrl, url);
        dialog.globalId = "" + bean.id;
        dialog.isPost = true;

        // isMyPost is set only when the user is logged in and the stored uid equals the post's
        // uid.
        if (Configs.isLogin(context)&&meUserId.equals(bean.uid)) {
            dialog.isMyPost = true;
        }
        dialog.onItemClickListener=new ShareDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(int itemCode) {
                if (itemCode==ShareDialog.ITEM_DELETE){
                    CommunityBiz.getInstance().postDelete(context, bean.id, new OnHttpRequestListener<BaseBean>() {
                        @Override
                        public void onResult(int code, String msg, BaseBean result) {
                            // The server message is shown whatever the result code; the list is
                            // changed only on 200.
                            ToastUtils.showShort(context,msg);
                            if (code==200){
                                mList.remove(bean);
                                notifyDataSetChanged();
                            }
                        }
                    });

                }
            }
        };
        dialog.show();

    }


    /**
     * With nothing selected, shows a "please choose items" toast and sends no request. On code 200
     * it clears the selection, resets the label and lets the subclass reload. On any other code
     * idMap is left as it was.
     */
    public void delete(){
        if (idMap.size()<=0){
            Toast.makeText(context,"请选择删除项",Toast.LENGTH_SHORT).show();
            return;
        }

        CommunityBiz.getInstance().postCancelFavouite(context, idMap, new OnHttpRequestListener<BaseBean>() {
            @Override
            public void onResult(int code, String msg, BaseBean bean) {
                if(200==code){
                    idMap.clear();
                    selectAll="未全选";
                    refreshData();
                }
            }
        });


    }

    /**
     * Does nothing while mList is null. Clears idMap, sets checkbox visibility and resets the
     * label. Entering edit mode also clears every bean's IsSelected, and notifyDataSetChanged
     * makes the checkboxes redraw.
     */
    public void editor(boolean isCheck){
        if(mList!=null){
            idMap.clear();
            this.isCheck=isCheck;
            this.selectAll="未全选";
            if (isCheck){
                for (int index=0;index<mList.size();index++){
                    mList.get(index).IsSelected=false;
                }
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Flips between select-all and select-none and rebuilds idMap to match. For example, a 3-item
     * list labelled "未全选" becomes "全选" with idMap {0, 1, 2}. It does not notify, so the caller
     * must refresh the rows. It returns the new label, or the unchanged label if mList is null.
     */
    public String changeBox(){
        if(mList == null){
            return this.selectAll;
        }
        boolean isSelectedAll = false;
        if(this.selectAll.equals("全选")){
            this.selectAll = "未全选";
            isSelectedAll = false;
        }else{
            this.selectAll = "全选";
            isSelectedAll = true;
        }
        idMap.clear();
        for(int i = 0; i < mList.size(); i++){
            mList.get(i).IsSelected = isSelectedAll;
            if(isSelectedAll){
                idMap.put(i, mList.get(i).id);
            }
        }
        return this.selectAll;
    }
    /**
     * Called after favourites are cancelled successfully, so the subclass can reload mList.
     */
    public abstract void refreshData();
    /**
     * Receives the selection label after each checkbox click.
     */
    public abstract void sendMsg(String string);
    @Override
    public int getItemCount() {
        return mList!=null?mList.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // The post's mediaType is passed to onCreateViewHolder as its viewType.
        return mList.get(position).mediaType;
    }
}
