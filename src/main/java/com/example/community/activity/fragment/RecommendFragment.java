/*
 * Shows a paged list of community posts as a single-column list or a two-column staggered grid,
 * and autoplays muted videos on Wi-Fi as they scroll into view. onViewCreated reads the arguments,
 * builds the layout and adapter, attaches the scroll listener and loads the first page, in that
 * order. refreshData works out the next page cursor for the current mode, and loadData merges the
 * result into the adapter and switches the empty, no-collection and no-network views. When
 * scrolling stops, the scroll listener releases the player if its row has slid out of the usable
 * band, then starts the first row whose video is far enough on screen through play. play holds a
 * screen wake lock until playback ends, stops or fails, and an edit mode with a delete bar and a
 * select-all box drives the adapter's selection.
 */
package com.example.community.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.utils.NetTools;
import com.android.jsbcmasterapp.utils.PlayerUtils;
import com.android.jsbcmasterapp.view.FullVideoView;
import com.example.community.R;
import com.example.community.adapter.RecommendAdapter;
import com.example.community.model.CommunityListBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.ScreenUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.qiniu.android.utils.StringUtils;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class RecommendFragment extends BaseFragment
{

    private int topicId;//话题栏目id
    private boolean isTopic;//判断是否是我的话题--来控制点赞及转发与加粉显示逻辑
    private boolean isCircle;
    private XRecyclerView recyclerview;
    private LinearLayout llNoData;
    private LinearLayout llNoCollection;
    private LinearLayout llNoNet;
    /**
     * True when posts are laid out as a two-column staggered grid. Decided once in initView;
     * collection mode and type 5 keep the single-column list.
     */
    private boolean isFalls = false;
    private RecommendAdapter recommendAdapter;
    /**
     * Holds the server cursor for the next request. In collection mode and in every type except 4
     * this is the orderIndex of the last loaded row; for type 4 it is a page number that starts at
     * 1.
     */
    private long pageIndex = 0;
    private String topicGlobalId;
    /**
     * Set from setUserVisibleHint and copied to the adapter; play starts nothing while it is
     * false.
     */
    protected boolean isVisible;
    LinearLayoutManager layoutManager;
    private boolean isCollection = false;// 判断是不是我的关注模块数据
    public int firstVisibleItem, lastVisibleItem;//可见第一个与最后一个显示item的position
    /**
     * Mode from the arguments. It picks the height of the covered top area during autoplay and the
     * paging scheme in refreshData, and 6 means the followed-posts (collection) list.
     */
    private int type;
    private String uid;
    private View deleteControl;//编辑框
    private TextView deleteNumber;//编辑框显示数量
    private CheckBox selectAll;//编辑框全选
    public int index;
    /**
     * Index into recommendAdapter.mList of the row whose video was last started. It is compared
     * with the player's current index to tell whether that video is still the one playing.
     */
    int playPosition = 0;
    /**
     * Last scroll direction seen by onScrolled: true after content moved up (dy > 0), false after
     * it moved down.
     */
    public boolean slide_flag = true;
    String TAG = "JSBCUniPluginModule";
    public View view_item = null;
    /**
     * Row view that holds the video currently tracked for playback. It is cleared when that video
     * is released, so the next idle scroll starts a new search.
     */
    public View view_index = null;
    public View firstView;
    public View secondView;
    public View thirdView;
    public View lastView;
    public int visibleCount;
    public int eddVisibleItem;
    /**
     * Screen wake lock held while a video plays; null when none is held, so at most one is
     * acquired at a time.
     */
    public PowerManager.WakeLock mWakeLock;

    @Override
    protected int getLayoutId()
    {
        return Res.getLayoutID("comm_recommend_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (linear_bar != null)
            linear_bar.setVisibility(View.GONE);
        // Arguments must be read first, because isCollection and type decide the layout in
        // initView. initListener needs the recyclerview from initView, and initData needs the
        // adapter.
        getIntent();
        initView();
        initListener();
        initData();
    }

    private void initListener() {
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Never assigned here, so it stays 0 and any non-zero dy counts as a direction change.
            int mScrollThreshold;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pixel height of the header area that hides the top of the list. Types 1 to 5
                // replace it below, and any other type (for example 6) keeps this raw value.
                int height= 328;//顶部遮挡区域的高度
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (type == 1 || type == 2) {
                            height = ScreenUtils.dp2px(120,getActivity());
                        } else if (type == 3 || type == 4) {
                            if (isCircle) {
                                height = ScreenUtils.dp2px(58,getActivity());
                            } else {
                                height = ScreenUtils.dp2px(120,getActivity());
                            }
                        } else if (type == 5) {
                            height = ScreenUtils.dp2px(58,getActivity());
                        }
                        // The field layoutManager is set only when initView chose the linear list.
                        // The else branch handles the staggered grid, which is not a
                        // LinearLayoutManager.
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            firstView = layoutManager.findViewByPosition(firstVisibleItem);
                            int location;
                            // With nothing tracked yet, the first visible row is taken as the row
                            // to check for a playing video.
                            if(view_index==null)
                                view_index =firstView;
                            //正在播放的item移出可见区域时,停止播放
                            if (PlayerUtils.getInstance().getCurrentPlayIndex() == playPosition && PlayerUtils.getInstance().isPlaying() && NetTools.getInstance().isWifiActive(getActivity())) {
                                if (view_index != null) {
                                    View mIvVideo = view_index.findViewById(R.id.rl_live);
                                    if (mIvVideo != null) {
                                        location = ScreenUtils.getViewScreenLocation(mIvVideo)[1];
                                        // The video counts as gone when more than a tenth of it is
                                        // under the top area, or when less than eight tenths of
                                        // its height fits above the screen bottom. Example: video
                                        // 500 px tall, area 360 px, screen 1920 px: a top edge at
                                        // y ≤ 310 or y ≥ 1520 releases the player.
                                        if (location <= height - mIvVideo.getHeight() / 10 || MyApplication.height - location <= mIvVideo.getHeight() / 10 * 8) {
                                            Log.e(TAG,"结束位置播放");
                                            PlayerUtils.getInstance().release();
                                            view_index = null;
                                        }
                                    }
                                }
                            }
                            //没有播放且在wifi下,播放第一个完整可见的视频
                            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                                view_item = layoutManager.findViewByPosition(i);
                                if (!PlayerUtils.getInstance().isPlaying() && NetTools.getInstance().isWifiActive(getActivity())) {
                                    if (view_item != null) {
                                        if (view_item.findViewById(R.id.rl_live) != null) {
                                            RelativeLayout mIvVideo_item = (RelativeLayout) view_item.findViewById(Res.getWidgetID("rl_live"));
                                            location = ScreenUtils.getViewScreenLocation(mIvVideo_item)[1];
                                            // This is the inverse of the release test above. With
                                            // the same numbers, a video whose top edge lies
                                            // between 311 and 1519 px is started.
                                            if (location > height - mIvVideo_item.getHeight() / 10 && MyApplication.height - location > mIvVideo_item.getHeight() / 10 * 8) {
                                                // The layout position is one higher than the index
                                                // into recommendAdapter.mList, so position 3 plays
                                                // mList.get(2). play and the player's current index
                                                // both use the list index.
                                                playPosition = i - 1;
                                                play(mIvVideo_item, playPosition);
                                                view_index = view_item;
                                                // Only one video is started per idle event; the rest
                                                // of the visible rows are not examined.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // The grid that initView installs has two spans, so each array below
                            // holds one position per column.
                            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                            int[] listVisiblePosition=new int[2];
                            int[] listVisiblePosition2=new int[2];
                            int[] firstFlow = layoutManager.findFirstVisibleItemPositions(listVisiblePosition);//第一个item
                            int[] firstLast = layoutManager.findLastVisibleItemPositions(listVisiblePosition2);//最后一个item

                            // Position 0 of firstFlow is the first visible item of the first
                            // column and position 1 that of the second column; their views become
                            // firstView and secondView.
                            firstView = layoutManager.findViewByPosition(firstFlow[0]);
                            secondView = layoutManager.findViewByPosition(firstFlow[1]);
                            thirdView = layoutManager.findViewByPosition(firstFlow[0]+2);
                            layoutManager.findViewByPosition(firstFlow[0]+3);
                            layoutManager.findViewByPosition(firstFlow[0]+4);

                            Log.e(TAG,"瀑布流位置A"+firstFlow[0]);
                            Log.e(TAG,"瀑布流位置B"+firstLast[1]);

                            int location;

                            if(view_index==null)
                                view_index =firstView;
                            //正在播放的item移出可见区域时,停止播放
                            if (PlayerUtils.getInstance().getCurrentPlayIndex() == playPosition && PlayerUtils.getInstance().isPlaying() && NetTools.getInstance().isWifiActive(getActivity())) {
                                if (view_index != null) {
                                    View mIvVideo = view_index.findViewById(R.id.rl_live);
                                    if (mIvVideo != null) {
                                        location = ScreenUtils.getViewScreenLocation(mIvVideo)[1];
                                        if (location <= height - mIvVideo.getHeight() / 10 || MyApplication.height - location <= mIvVideo.getHeight() / 10 * 8) {
                                            Log.e(TAG,"结束位置播放");
                                            PlayerUtils.getInstance().release();
                                            view_index = null;
                                        }
                                    }
                                }
                            }
                            //没有播放且在wifi下,播放第一个完整可见的视频
                            for (int i = firstFlow[0]; i <= firstLast[1]; i++) {
                                view_item = layoutManager.findViewByPosition(i);
                                if (!PlayerUtils.getInstance().isPlaying() && NetTools.getInstance().isWifiActive(getActivity())) {
                                    if (view_item != null) {
                                        if (view_item.findViewById(R.id.rl_live) != null) {
                                            RelativeLayout mIvVideo_item = (RelativeLayout) view_item.findViewById(Res.getWidgetID("rl_live"));
                                            location = ScreenUtils.getViewScreenLocation(mIvVideo_item)[1];
                                            if (location > height - mIvVideo_item.getHeight() / 10 && MyApplication.height - location > mIvVideo_item.getHeight() / 10 * 8) {
                                                playPosition = i - 1;
                                                play(mIvVideo_item, playPosition);
                                                view_index = view_item;
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 根据上下滚动的距离判断列表是上滑还是下滑
                boolean isSignificantDelta = Math.abs(dy) > mScrollThreshold;
                if (isSignificantDelta) {
                    if (dy > 0) {
                        // 上滑
                        slide_flag = true;
                    } else {
                        // 下滑
                        slide_flag = false;
                    }
                }
            }
        });
    }

    /**
     * Binds a row's video view to the player and starts the clip at bean.videoUrl. The row's
     * progress view is shown at once; the callbacks then swap the poster image, play icon and
     * voice icon as playback moves through its states. When the fragment is not visible, nothing
     * is started.
     */
    private void play(View view, int currentPosition) {
        ImageView iv_play= (ImageView) view.findViewById(Res.getWidgetID("iv_play"));
        FullVideoView videoview = (FullVideoView) view.findViewById(Res.getWidgetID("video_view"));
        ImageView ivVoice= (ImageView) view.findViewById(Res.getWidgetID("iv_voice"));
        ImageView ivImage= (ImageView) view.findViewById(Res.getWidgetID("iv_image"));
        // currentPosition is a list index, already shifted by one from the layout position by the
        // caller.
        CommunityListBean bean = recommendAdapter.mList.get(currentPosition);
        View progress_view = view.findViewById(Res.getWidgetID("progress_view"));
        progress_view.setVisibility(View.VISIBLE);
        if(isVisible)
        {
            // Each setter returns the video view, so the listeners chain into the final play call.
            // That call passes the list index on to the player's current-index bookkeeping.
            videoview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    // The wake lock is taken only once the stream is prepared, so a clip that
                    // never prepares holds no lock.
                    initWakeLock();
                    iv_play.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);
                    progress_view.setVisibility(View.GONE);
                    ivVoice.setVisibility(View.VISIBLE);
                    ivVoice.setImageResource(R.mipmap.icon_comm_video_pause_two);
                    // Autoplay always starts muted; the voice icon is shown so the user can turn
                    // sound on.
                    videoview.setVolume(0, 0);
                }
            }).setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    releaseWakeLock();
                    ivVoice.setVisibility(View.GONE);
                    videoview.setVisibility(View.GONE);
                    iv_play.setVisibility(View.VISIBLE);
                    ivImage.setVisibility(View.VISIBLE);
                }
            }).setStopListener(new FullVideoView.OnStopListener() {
                @Override
                public void stop() {
                    releaseWakeLock();
                    ivVoice.setVisibility(View.GONE);
                    progress_view.setVisibility(View.GONE);
                    iv_play.setVisibility(View.VISIBLE);
                    ivImage.setVisibility(View.VISIBLE);
                }
            }).setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int error, int etra) {
                    releaseWakeLock();
                    ivVoice.setVisibility(View.GONE);
                    videoview.setVisibility(View.GONE);
                    iv_play.setVisibility(View.VISIBLE);
                    ivImage.setVisibility(View.VISIBLE);
                    // Returning false reports the error as not handled to the media player.
                    return false;
                }
            }).play(bean.videoUrl, currentPosition);
        }
    }
    /**
     * Walks the first visibleCount children of the list. It stops at the first child whose video
     * view is shown in full, and skips any child that has no video view or is clipped.
     */
    void autoPlayVideo(RecyclerView mRecyclerView) {
        for (int i = 0; i < visibleCount; i++) {
            if (mRecyclerView!=null&&mRecyclerView.getChildAt(i)!=null&& mRecyclerView.getChildAt(i).findViewById(R.id.video_view) != null) {
                FullVideoView jzVideo = (FullVideoView) mRecyclerView.getChildAt(i).findViewById(R.id.video_view);
                Rect rect = new Rect();
                //判断一个View是否显示在屏幕
                jzVideo.getLocalVisibleRect(rect);

                int videoheight = jzVideo.getHeight();
                //判断视频是否显示完全
                if (rect.top != 0 || rect.bottom != videoheight) {
                    continue;
                }
                Log.e(TAG, "播放视频位置"+visibleCount);
                return;
            }
        }
    }


    /**
     * Reads the mode from the fragment arguments. A Bundle must be set before the view is created,
     * because the values are read from it without a null check.
     */
    public void getIntent()
    {
        Bundle bundle = getArguments();
        topicId = bundle.getInt("id");
        type = bundle.getInt("type");
        uid = bundle.getString("uid");
        topicGlobalId = bundle.getString("topicGlobalId");
        isTopic = bundle.getBoolean("isTopic");
        isCircle = bundle.getBoolean("isCircle");
        // A blank global topic id is sent as an empty string rather than null in every request.
        if (StringUtils.isBlank(topicGlobalId))
        {
            topicGlobalId = "";
        }
        // Collection mode forces isTopic on, which the adapter receives when it is created in
        // initView.
        isCollection = type == 6;//判断是不是我的关注模块数据
        if (isCollection)
        {
            isTopic = true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView()
    {
        llNoData = (LinearLayout) getView(view, Res.getWidgetID("ll_no_data"));
        llNoCollection = (LinearLayout) getView(view, Res.getWidgetID("ll_no_collection"));
        llNoNet = (LinearLayout) getView(view, Res.getWidgetID("ll_no_net"));
        getView(view, Res.getWidgetID("tv_reload")).setOnClickListener(this);
        deleteControl = getView(view, Res.getWidgetID("delete_control"));
        deleteNumber = (TextView) getView(view, Res.getWidgetID("delete_number"));
        selectAll = (CheckBox) getView(view, Res.getWidgetID("select_all"));
        recyclerview = (XRecyclerView) getView(view, Res.getWidgetID("recyclerview"));
        // Only non-collection lists that are not type 5 may use the grid, and they also lose
        // pull-to-refresh. The grid is chosen unless the app configuration's communityShowType is
        // 1, and it is never chosen when no configuration is loaded.
        if (!isCollection && type != 5)
        {
            if (MyApplication.appVersionBean != null)
                isFalls = MyApplication.appVersionBean.communityShowType != 1;
            else
                isFalls = false;
            if (isFalls)
            {
                recyclerview.setBackgroundColor(Color.parseColor("#F1F1F1"));
            }
            recyclerview.setPullRefreshEnabled(false);
        }
        if (isFalls)
        {
            // Two vertical spans, which the scroll listener depends on when it reads two positions
            // per call. The item animator is removed so rows do not animate on each full refresh.
            StaggeredGridLayoutManager layoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerview.setLayoutManager(layoutManager);
            recyclerview.setItemAnimator(null);
        } else
        {
            // Only this branch assigns the layoutManager field that the list branch of the scroll
            // listener reads.
            layoutManager = new LinearLayoutManager(getActivity());
            //设置为垂直布局，这也是默认的
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            //设置布局管理器
            recyclerview.setLayoutManager(layoutManager);
        }
        // Anonymous adapter subclass whose callbacks update this fragment's edit bar: sendMsg
        // reports selection changes, and refreshData runs after a delete.
        recommendAdapter = new RecommendAdapter(getActivity(), isFalls, isTopic)
        {
            @Override
            public void sendMsg(String str)
            {
                // The delete label shows how many ids are selected, e.g. "删除(3)" for three, and
                // plain "删除" when none are.
                if (recommendAdapter.idMap.size() > 0)
                    deleteNumber.setText("删除(" + recommendAdapter.idMap.size() + ")");
                else
                    deleteNumber.setText("删除");
                // The adapter passes "全选" when every row is selected, and the select-all box
                // mirrors that.
                if (str.equals("全选"))
                {
                    selectAll.setChecked(true);
                } else
                {
                    selectAll.setChecked(false);
                }
            }

            // After a delete, the selection UI is reset and the list reloads from the first page.
            // A local broadcast with action "refreshEditStatus" then tells other listeners in the
            // app to update their edit state.
            @Override
            public void refreshData()
            {
                deleteNumber.setText("删除");
                selectAll.setChecked(false);
                initData();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.android.jsbcmasterapp.localbroadcast_action").putExtra("action", "refreshEditStatus"));
            }
        };
        recyclerview.setAdapter(recommendAdapter);
        // The flags are copied now, and isVisible is copied again whenever setUserVisibleHint
        // runs.
        recommendAdapter.isCollection = isCollection;
        recommendAdapter.isVisible = isVisible;

        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull to refresh restarts paging. refreshData then derives the first page from
                // the empty list, which the list shows at once.
                if (recommendAdapter.mList != null)
                {
                    recommendAdapter.mList.clear();
                    recommendAdapter.notifyDataSetChanged();
                    pageIndex = 0;
                }
                refreshData(false);
            }

            @Override
            public void onLoadMore()
            {
                // Load-more keeps the current rows and lets refreshData derive the cursor from
                // them.
                refreshData(true);
            }
        });
        deleteControl.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        deleteNumber.setOnClickListener(this);
    }

    /**
     * Clears the rows and loads the first page. It is used on first display and by the adapter
     * after a delete.
     */
    private void initData()
    {
        if (recommendAdapter.mList != null)
        {
            recommendAdapter.mList.clear();
            // The list shows the emptied rows at once, so no layout pass meets rows that are gone.
            recommendAdapter.notifyDataSetChanged();
            pageIndex = 0;
        }
        refreshData(false);
    }

    /**
     * Enters or leaves edit mode. Entering resets the select-all box and the delete label, and the
     * adapter is told either way so its rows can show or hide their checkboxes.
     */
    public void showBottomView(boolean visible)
    {
        if (visible)
        {
            deleteControl.setVisibility(View.VISIBLE);
            selectAll.setChecked(false);
            deleteNumber.setText("删除");
        } else
        {
            deleteControl.setVisibility(View.GONE);
        }
        recommendAdapter.editor(visible);
    }

    /**
     * Works out pageIndex from the rows already loaded, then requests 10 rows. Collection mode
     * uses the favourite-posts call and every other mode uses the recommend call; both hand the
     * result to loadData with the same isMore flag.
     */
    private void refreshData(final boolean isMore)
    {
        llNoNet.setVisibility(View.GONE);
        if (isCollection)
        {
            llNoCollection.setVisibility(View.GONE);
            if (recommendAdapter.mList != null && recommendAdapter.mList.size() > 0)
            {
                // The cursor is the orderIndex of the last loaded row, so the server returns rows
                // after it; with no rows the request starts at 0.
                pageIndex = recommendAdapter.mList.get(recommendAdapter.mList.size() - 1).orderIndex;
            } else
            {
                pageIndex = 0;
            }
            CommunityBiz
                    .getInstance()
                    .getFavouritePostingList(getActivity(), pageIndex, 10, new OnHttpRequestListener<List<CommunityListBean>>()
                    {
                        @Override
                        public void onResult(int resultCode, String resultMessage, List<CommunityListBean> resultData)
                        {
                            loadData(resultCode, resultData, isMore);
                        }
                    });
        } else
        {
            if (recommendAdapter.mList != null && recommendAdapter.mList.size() > 0)
            {
                // Type 4 pages by number: with rows from pages 1 and 2 loaded, pageIndex goes from
                // 2 to 3. An empty list restarts at page 1.
                if (type == 4)
                {
                    pageIndex += 1;
                } else
                {
                    pageIndex = recommendAdapter.mList.get(recommendAdapter.mList.size() - 1).orderIndex;
                }
            } else
            {
                if (type == 4)
                {
                    pageIndex = 1;
                } else
                {
                    pageIndex = 0;
                }
            }
            CommunityBiz
                    .getInstance()
                    .getRecommendPosting(getActivity(), topicGlobalId, topicId, pageIndex, 10, type, uid, new OnHttpRequestListener<List<CommunityListBean>>()
                    {
                        @Override
                        public void onResult(int resultCode, String resultMessage, List<CommunityListBean> resultData)
                        {
                            loadData(resultCode, resultData, isMore);

                        }
                    });
        }
    }

    /**
     * Applies a response to the adapter and the empty-state views, then ends the XRecyclerView
     * refresh or load-more indicator that started the request.
     */
    private void loadData(int resultCode, List<CommunityListBean> resultData, final boolean isMore)
    {
        if (resultCode == 200)
        {
            if (resultData != null && resultData.size() > 0)
            {
                llNoNet.setVisibility(View.GONE);
                llNoData.setVisibility(View.GONE);
                // A refresh replaces the adapter's list with the response list, while a load-more
                // appends to the existing list.
                if (!isMore)
                    recommendAdapter.mList = resultData;

                else
                    recommendAdapter.mList.addAll(resultData);
                recommendAdapter.notifyDataSetChanged();
            } else
            {
                // Empty views are considered only when no rows are shown. Type 6 shows the
                // no-collection view; other modes show the no-data view only when the list is
                // null, so a cleared but non-null list leaves it hidden.
                if (recommendAdapter.mList == null || recommendAdapter.mList.size() == 0)
                {
                    if (type == 6)
                    {
                        recommendAdapter.notifyDataSetChanged();
                        llNoCollection.setVisibility(View.VISIBLE);
                    } else
                    {
                        if (!isCollection && recommendAdapter.mList == null)
                        {
                            llNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else
        {
            // The no-network view only appears while no rows are shown. A failed load-more keeps
            // the current rows on screen.
            if (recommendAdapter.mList == null || recommendAdapter.mList.isEmpty())
                llNoNet.setVisibility(View.VISIBLE);
        }
        // A type 4 load-more that brought nothing asks for the same page next time.
        if (isMore && type == 4 && (resultData == null || resultData.isEmpty()))
            pageIndex -= 1;
        // XRecyclerView's loading state must be closed for the kind of request made, whatever the
        // result, so later refresh or load-more gestures are handled.
        if (isMore)
            recyclerview.loadMoreComplete();
        else
            recyclerview.refreshComplete();
    }

    @Override
    public void onPause()
    {
        // The shared player is released before the fragment pauses, so no video keeps playing in
        // the background.
        PlayerUtils.getInstance().release();
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        // Handles the delete label, the select-all box and the reload button; the base class sees
        // every click first.
        super.onClick(v);
        if (v.getId() == R.id.delete_number)
        {
            recommendAdapter.delete();
        } else if (v.getId() == R.id.select_all)
        {
            // changeBox toggles the adapter's selection of all rows and returns "全选" when
            // everything ends up selected. The label and the box are then updated the same way as
            // in sendMsg.
            String s = recommendAdapter.changeBox();
            if (recommendAdapter.idMap.size() > 0)
                deleteNumber.setText("删除(" + recommendAdapter.idMap.size() + ")");
            else
                deleteNumber.setText("删除");
            if (s.equals("全选"))
            {
                selectAll.setChecked(true);
            } else
            {
                selectAll.setChecked(false);
            }
            recommendAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.tv_reload)
        {
            // Reload after a network error starts again from the first page; pageIndex is reset
            // only when a list exists.
            if (recommendAdapter.mList != null)
            {
                recommendAdapter.mList.clear();
                pageIndex = 0;
            }
            refreshData(false);
        }
    }

    /**
     * May run before the view exists, hence the adapter null check. Each call rebinds all rows so
     * they see the new visibility, and play checks the same flag before starting anything.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            isVisible = true;
        } else
        {
            isVisible = false;
        }
        if (recommendAdapter != null)
        {
            recommendAdapter.isVisible = isVisible;
            recommendAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Creates and acquires a screen-bright wake lock only when none is held. It has no timeout, so
     * it stays until releaseWakeLock runs on completion, stop or error.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void initWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            //保持屏幕亮
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
            //获取锁
            mWakeLock.acquire();
        }
    }

    /**
     * Releases the held lock and drops the reference, so the next prepared video acquires a fresh
     * one; it does nothing when no lock is held.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            //释放锁
            mWakeLock.release();
            mWakeLock = null;
        }
    }


}
