/*
 * Shows a paged list of circles in an XRecyclerView, fetched page by page through CommunityBiz.
 * Refresh and load-more both go through initData, which replaces or extends mlist and hands it to
 * the adapter. Tapping a row records its position in index and opens the circle screen with that
 * circle's id. When that screen's fragment is destroyed, it broadcasts its followers on
 * UPDATE_CHANNEL_ACTION, and updateReceiver writes them into the remembered row. The receiver is
 * registered in initView and unregistered in onDestroy.
 */
package com.example.community.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListListener;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.example.community.adapter.SocialCircleMoreAdapter;
import com.example.community.model.CirclesBean;
import com.example.community.model.FollowersBean;
import com.example.community.model.biz.CommunityBiz;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SocialCircleMoreFragment extends BaseFragment implements XRecyclerView.LoadingListener  {

    /**
     * The same action string is used by SocialCircleFragment when it broadcasts and by
     * updateReceiver when it listens.
     */
    public static final String UPDATE_CHANNEL_ACTION = "com.android.community.fragment.socialcirclemoremragment.update";

    /**
     * Position of the row last opened; updateReceiver patches the circle at this position.
     */
    public int index;
    private List<CirclesBean> circlesList;
    /**
     * Backing list shared with the adapter; a refresh replaces it and a load-more appends to it.
     */
    private List<CirclesBean> mlist;
    public int pageIndex = 1;
    public XRecyclerView recyclerview;
    public SocialCircleMoreAdapter adapter;

    @Override
    protected int getLayoutId() {
        // The centred toolbar title is set up here, before the layout id is returned.
        standToolBarCenter();
        addBarCenter(LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("title_layout"), null));
        return Res.getLayoutID("comm_social_more_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntent();
        initView(view);
        initData(false);
    }

    public void getIntent() {
        circlesList = (List<CirclesBean>) getActivity().getIntent().getSerializableExtra("circles");
    }

    private void initView(View view) {

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter(UPDATE_CHANNEL_ACTION));

        if (tv_title != null) {
            tv_title.setText("圈子");
        }
        recyclerview = (XRecyclerView) getView(view, Res.getWidgetID("recyclerview"));

        ViewTool.setListviewStyleVertical(getActivity(), recyclerview);

        View header = LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("social_circle_more_header"), null);

        recyclerview.addHeaderView(header);
        adapter = new SocialCircleMoreAdapter(getActivity()) {
            @Override
            public void onSelect(CirclesBean bean, int position) {
                SocialCircleMoreFragment.this.index = position;
                Intent intent = new Intent();
                intent.putExtra("id", bean.id);
                intent.setClassName(getActivity().getPackageName(), "com.example.community.activity.SocialCircleActivity");

                // 1000 is the request code that onActivityResult checks.
                getActivity().startActivityForResult(intent, 1000);
            }
        };


        recyclerview.setAdapter(adapter);


        recyclerview.setLoadingListener(this);
    }

    private void initData(final boolean isMore) {
        // A load-more counts as a next page only when rows are already held: from page 2 it asks
        // for page 3, but with an empty list it asks for page 1 again.
        if (isMore && mlist != null && !mlist.isEmpty()) {
            this.pageIndex++;
        } else {
            this.pageIndex = 1;
        }
        CommunityBiz.getInstance().getCircleList(getActivity(), 0, pageIndex, new OnHttpRequestListListener<CirclesBean>() {
            @Override
            public void onResult(int code, String msg, ArrayList<CirclesBean> data) {

                // Stops only the indicator that started this request.
                if (isMore) {
                    recyclerview.loadMoreComplete();
                } else {
                    recyclerview.refreshComplete();
                }

                if (isMore) {
                    if (mlist == null)
                        mlist = new ArrayList<>();
                    if (data != null) mlist.addAll(data);
                } else {
                    // A refresh that returns null leaves mlist null, and the adapter then receives
                    // null.
                    mlist = data;
                }
                // A load-more that brought nothing asks for the same page next time.
                if (isMore && (data == null || data.isEmpty())) {
                    pageIndex--;
                }
                adapter.circlesList = mlist;
                adapter.notifyDataSetChanged();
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            ToastUtils.showToast(getActivity(), "111");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                List<FollowersBean> list = (List<FollowersBean>) intent.getSerializableExtra("data");
                // A circle whose last member left sends no list: it has no followers.
                if (list == null) list = new ArrayList<>();
                // A refresh may have shortened the list since the circle was opened.
                if (mlist != null && index < mlist.size()) {
                    // The follower count is taken from the received list, so an empty list sets it
                    // to 0.
                    mlist.get(index).followedCount = list.size();
                    mlist.get(index).followers = list;
                }
                adapter.circlesList = mlist;
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }
}
