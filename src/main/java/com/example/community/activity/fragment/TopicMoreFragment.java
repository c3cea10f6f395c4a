/*
 * Lists topics page by page in an XRecyclerView, with a header row of two images above the items.
 * Pull-to-refresh calls initData(false), which requests page 1 and replaces the list. Load-more
 * calls initData(true), which advances pageIndex and appends. Each callback first ends whichever
 * loading indicator is running, then hands mlist to TopicMoreAdapter and redraws.
 */
package com.example.community.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListListener;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.example.community.adapter.TopicMoreAdapter;
import com.example.community.model.TopicsBean;
import com.example.community.model.biz.CommunityBiz;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TopicMoreFragment extends BaseFragment implements XRecyclerView.LoadingListener{

    public XRecyclerView recyclerview;
    public TopicMoreAdapter topicMoreAdapter;
    /**
     * The 1-based page of the last request. initData sets it before each request, and an empty
     * load-more result moves it back.
     */
    public int pageIndex = 1;

    private List<TopicsBean> mlist;
    private List<TopicsBean> topicsList;

    /**
     * Also sets up the centred title bar from title_layout; initView later fills its inherited
     * tv_title, guarding against null.
     */
    @Override
    protected int getLayoutId() {
        standToolBarCenter();
        addBarCenter(LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("title_layout"),null));
        return Res.getLayoutID("comm_topic_more_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntent();
        initView(view);
        initData(false);
    }


    public void getIntent() {
        Intent intent = getActivity().getIntent();
        topicsList = (List<TopicsBean>) intent.getSerializableExtra("topics");
    }

    private void initView(View view) {
        if (tv_title != null)tv_title.setText("话题");
        View topView = LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("comm_topic_more_top"), null);
        ImageView iv_top_left = (ImageView) getView(topView, Res.getWidgetID("iv_top_left"));
        ImageView iv_top_right = (ImageView) getView(topView, Res.getWidgetID("iv_top_right"));
        iv_top_left.setImageResource(Res.getMipMapID("icon_comm_topic_more_left"));
        iv_top_right.setImageResource(Res.getMipMapID("icon_comm_topic_more_right"));


        recyclerview = (XRecyclerView) getView(view,Res.getWidgetID("recyclerview"));
        recyclerview.addHeaderView(topView);
        ViewTool.setListviewStyleVertical(getActivity(),recyclerview);
        topicMoreAdapter = new TopicMoreAdapter(getActivity());
        recyclerview.setAdapter(topicMoreAdapter);
        recyclerview.setLoadingListener(this);
    }

    private void initData(boolean loadMore) {
        // The page advances only when items are already loaded; a load-more on an empty or null
        // list restarts at page 1. For example, after pages 1 and 2 it requests page 3.
        if (loadMore && mlist != null && !mlist.isEmpty()){
            pageIndex++;
        }else {
            pageIndex = 1;
        }
        CommunityBiz.getInstance().getTopicList(getActivity(), 1, pageIndex, new OnHttpRequestListListener<TopicsBean>() {
            @Override
            public void onResult(int resultCode, String msg, ArrayList<TopicsBean> data) {
                // Ends the indicator matching the request type before the result is checked, so a
                // failed or empty response still stops the spinner.
                if (loadMore){
                    recyclerview.loadMoreComplete();
                }else {
                    recyclerview.refreshComplete();
                }

                if (loadMore){
                    if (mlist == null) mlist = new ArrayList<>();
                    if (data != null) mlist.addAll(data);
                }else {
                    // A refresh replaces the list outright, possibly with null; a following
                    // load-more then starts a new list from page 1.
                    mlist = data;
                }
                // A load-more that brought nothing asks for the same page next time.
                if (loadMore && (data == null || data.isEmpty())) {
                    pageIndex--;
                }
                // The adapter receives the same list instance, so later appends to mlist also
                // change the adapter's data.
                topicMoreAdapter.topicsList = mlist;
                topicMoreAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh() {
        initData(false);
    }

    @Override
    public void onLoadMore() {
        initData(true);
    }
}
