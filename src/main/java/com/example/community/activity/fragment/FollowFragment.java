/*
 * Lists the users returned by getUserFansOrFollows for one user id, ten per page, with
 * pull-to-refresh and load-more. The title and userId come from the activity intent; the title is
 * shown in the toolbar and is also sent as a request parameter. refreshData shares pageIndex and
 * mlist across refresh, load-more, the reload link and an activity result with request code 200.
 */
package com.example.community.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.example.community.adapter.FollowAdapter;
import com.example.community.model.UserInfoBean;
import com.example.community.model.biz.CommunityBiz;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment {

    private LinearLayout llNoData;
    private LinearLayout llNoNet;
    private TextView tvTitle;
    private XRecyclerView recyclerview;
    private FollowAdapter adapter;
    private String title;
    private String id;
    /**
     * Holds every user shown so far; the adapter receives it whole after each successful response.
     */
    private List<UserInfoBean> mlist;
    /**
     * Starts at 1 and moves forward only on a load-more while users are already shown.
     */
    private long pageIndex = 1;

    @Override
    protected int getLayoutId() {
        standToolBarCenter();
        View title_layout = LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("title_layout"), null);
        addBarCenter(title_layout);
        return Res.getLayoutID("comm_follow_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntent();
        initView(view);
        initData();
    }

    public void getIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            // Either extra is null when absent; both are sent as they are with every request.
            id = intent.getStringExtra("userId");
        }
    }

    private void initView(View view) {

        llNoData = (LinearLayout) getView(view, Res.getWidgetID("ll_no_data"));
        llNoNet = (LinearLayout) getView(view, Res.getWidgetID("ll_no_net"));

        // The back icon closes the whole host activity.
        getView(view, Res.getWidgetID("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        //重新加载
        getView(view, Res.getWidgetID("tv_reload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(false);
            }
        });
        // tv_title comes from the base class and may be null, so the title is only set when it
        // exists.
        if (tv_title != null) {
            tv_title.setText(title);
            tv_title.setTextColor(Res.getColor("list_title_color"));
        }
        recyclerview = (XRecyclerView) getView(view, Res.getWidgetID("recyclerview"));
        ViewTool.setListviewStyleVertical(getActivity(), recyclerview);
        adapter = new FollowAdapter(getActivity());
        recyclerview.setAdapter(adapter);
    }

    private void initData() {
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }

            @Override
            public void onLoadMore() {
                refreshData(true);
            }
        });
        refreshData(false);
    }

    private void refreshData(final boolean isMore) {
        // For example, with two pages shown, load-more requests page 3; with an empty or null
        // list, load-more starts again at page 1.
        if (isMore && mlist != null && !mlist.isEmpty()) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        CommunityBiz.getInstance().getUserFansOrFollows(getActivity(), title, id, pageIndex, 10, new OnHttpRequestListener<List<UserInfoBean>>() {
            @Override
            public void onResult(int code, String info, List<UserInfoBean> userInfoBeans) {
                // Only a 200 response changes the list. A failure with nothing shown gives the
                // no-network view, whose tv_reload loads again.
                llNoNet.setVisibility(code != 200 && (mlist == null || mlist.isEmpty()) ? View.VISIBLE : View.GONE);
                if (code == 200) {
                    // Load-more appends to mlist, creating it if needed; a refresh replaces mlist
                    // with the response list itself.
                    if (isMore) {
                        if (mlist == null) {
                            mlist = new ArrayList<>();
                        }
                        mlist.addAll(userInfoBeans);
                    } else {
                        mlist = userInfoBeans;
                    }
                    // After a successful response, an empty or null result list shows the no-data
                    // view.
                    if (mlist != null&&mlist.size()>0) {
                        llNoData.setVisibility(View.GONE);
                    }else{
                        llNoData.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(mlist);
                }
                // A load-more that brought nothing asks for the same page next time.
                if (isMore && (userInfoBeans == null || userInfoBeans.isEmpty())) {
                    pageIndex--;
                }
                // Exactly one of the two completion calls runs, matching the kind of request that
                // started.
                if (isMore) {
                    recyclerview.loadMoreComplete();
                } else {
                    recyclerview.refreshComplete();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 reloads the list from page 1.
        if(requestCode == 200){
            refreshData(false);
        }
    }
}
