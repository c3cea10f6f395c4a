/*
 * Lists the image posts of the user whose id arrives in the host activity's intent, ten per
 * request, in a vertical list with pull-to-refresh off and load-more on. initData clears any items
 * and requests the first page. Each later page is requested by load-more, using the orderIndex of
 * the last shown item as the cursor. The first page replaces the adapter's list and later pages
 * are appended, and an empty-state view shows whenever the list ends up empty.
 */
package com.example.community.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.example.community.adapter.UserPhotoAdapter;
import com.example.community.model.CommunityListBean;
import com.example.community.model.biz.CommunityBiz;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

public class UserPhotoFragment extends BaseFragment {

    private LinearLayout llNoNet, llNoData, llNoCollection;
    private XRecyclerView recyclerview;
    private UserPhotoAdapter adapter;
    private String uid;
    @Override
    protected int getLayoutId() {
        return Res.getLayoutID("comm_user_photo_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getIntent();
        initView(view);
        initData();
    }

    public void getIntent(){
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
        }
    }

    private void initView(View view) {
        // linear_bar is inherited from BaseFragment and is hidden here.
        linear_bar.setVisibility(View.GONE);
        recyclerview = getView(view, Res.getWidgetID("recyclerview"));
        ViewTool.setListviewStyleVertical(getActivity(), recyclerview);
        llNoData = getView(view, Res.getWidgetID("ll_no_data"));

        adapter = new UserPhotoAdapter(getActivity());
        recyclerview.setAdapter(adapter);
        recyclerview.setPullRefreshEnabled(false);
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more is the only trigger after the first page, since pull-to-refresh is off
                // and onRefresh does nothing.
                refreshData();
            }
        });
    }

    private void initData(){
        if(adapter.list != null){
            adapter.list.clear();
            pageIndex = 0;
        }
        refreshData();
    }

    /**
     * Paging cursor: 0 requests the first page; any other value is the orderIndex of the last
     * loaded item.
     */
    private long pageIndex;
    private void refreshData(){
        List<CommunityListBean> list = adapter.list;
        if(list != null&& list.size()>0){
            // The cursor is recomputed from the list on every call. For example, if the last of
            // ten items has orderIndex 57, the next request sends 57.
            pageIndex = list.get(list.size() - 1).orderIndex;
        }else {
            pageIndex = 0;
        }
        CommunityBiz.getInstance().getPostingImage(getActivity(), uid, pageIndex, 10, new OnHttpRequestListener<List<CommunityListBean>>() {
            @Override
            public void onResult(int code, String info, List<CommunityListBean> data) {
                if(data != null&& data.size() >0){
                    // A cursor of 0 means the first page, so the response replaces the list;
                    // otherwise it is appended. A null or empty response changes nothing.
                    if(pageIndex == 0){
                        adapter.list = data;
                    }else {
                        adapter.list.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                }
                if(adapter.list != null&& adapter.list.size() >0){
                    llNoData.setVisibility(View.GONE);
                }else {
                    llNoData.setVisibility(View.VISIBLE);
                }
                // Called on every response, including empty ones, so the load-more footer does not
                // stay in its loading state.
                recyclerview.loadMoreComplete();
            }
        });


    }

}
