/*
 * Builds the community home screen: a header with horizontal rows of social circles and topics
 * sits above a tab strip and a pager of child fragments, all under an app bar wrapped by a
 * vertical swipe-to-refresh layout. onViewCreated runs a fixed order: Urls.initUrls(), reading the
 * fragment arguments, binding views and adapters, the post-button listener, and finally the first
 * load. refreshData fetches one CommunityBean and fills both header rows. It keeps the received
 * lists in circlesList and topicsList so the "more" links can hand them to the next screen.
 * Pull-to-refresh and an activity result with request code 200 both ask the tab adapter to redraw.
 */
package com.example.community.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.home.AppVersionBean;
import com.android.jsbcmasterapp.utils.AppSettingConfig;
import com.android.jsbcmasterapp.utils.ViewTool;
import com.androidkun.xtablayout.XTabLayout;
import com.example.community.R;
import com.example.community.Urls;
import com.example.community.activity.PostingDetailActivity;
import com.example.community.adapter.CommunityFragmentAdapter;
import com.example.community.adapter.CommunitySocialCircleAdapter;
import com.example.community.adapter.CommunityTopicAdapter;
import com.example.community.model.CirclesBean;
import com.example.community.model.CommunityBean;
import com.example.community.model.MenuBean;
import com.example.community.model.TopicsBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.AppBarLayoutUtils;
import com.example.community.util.MenuUtils;
import com.example.community.view.VerticalSwipeRefreshLayout;

import demo.android.com.devlib.utils.DevConfig;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Also acts as the click listener for the two "more" links, which initView registers with this
 * fragment; onClick tells them apart by view id.
 */
public class CommunityFragment extends BaseFragment {

    /**
     * The circle row, topic row and horView are only ever switched to VISIBLE, by refreshData,
     * once the server sends a non-empty list; no code here hides them again.
     */
    private View llSocialcircle;
    private View llTopic;
    private View llTab;
    private View horView;
    private ImageView iv_open_upload;

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private CommunityFragmentAdapter fragmentAdapter;
    private VerticalSwipeRefreshLayout refreshLayout;
    private CommunitySocialCircleAdapter communitySocialCircleAdapter;
    private CommunityTopicAdapter communityTopicAdapter;
    /**
     * Holds the last non-empty list from the server, or null before one arrives; it is the same
     * object given to the adapter and passed on by onClick.
     */
    private List<CirclesBean> circlesList;
    private List<TopicsBean> topicsList;

    /**
     * Besides returning the layout resource, fills the toolbar: the inflated title layout goes in
     * the centre and the back layout on the right.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected int getLayoutId() {
        standToolBarCenter();
        View title_layout = LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("title_layout"), null);
        addBarCenter(title_layout);

        View backLayout = LayoutInflater.from(getActivity()).inflate(Res.getLayoutID("default_back_layout"), null);
        addBarRight(backLayout);

        return Res.getLayoutID("comm_community_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before initData, because initData ends with refreshData, which sends the first
        // request.
        Urls.initUrls();
        // Reads the fragment arguments, not the activity intent, and applies the title and bar
        // visibility to the toolbar set up in getLayoutId.
        getIntent();
        initView(view);
        initListener();
        initData();
    }

    private void initView(View view) {
        iv_open_upload = (ImageView) getView(view, Res.getWidgetID("iv_open_upload"));
        llSocialcircle = getView(view, Res.getWidgetID("ll_socialcircle"));
        llTopic = getView(view, Res.getWidgetID("ll_topic"));
        horView = getView(view, Res.getWidgetID("hor_view"));
        getView(view, Res.getWidgetID("tv_circle_more")).setOnClickListener(this);
        getView(view, Res.getWidgetID("tv_topic_more")).setOnClickListener(this);
        llTab = getView(view, Res.getWidgetID("ll_tab"));
        tabLayout = (XTabLayout) getView(view, Res.getWidgetID("tablayout"));
        viewPager = (ViewPager) getView(view, Res.getWidgetID("viewPager"));
        RecyclerView circleRecyclerView = (RecyclerView) getView(view, Res.getWidgetID("circle_recyclerview"));
        RecyclerView topicRecyclerView = (RecyclerView) getView(view, Res.getWidgetID("topic_recyclerview"));

        AppBarLayout appBar = (AppBarLayout) getView(view, Res.getWidgetID("appBar"));
        refreshLayout = (VerticalSwipeRefreshLayout) getView(view, Res.getWidgetID("swipe_refresh_layout"));

        AppBarLayoutUtils.debounce(appBar);
        AppBarLayoutUtils.slidingConflict(appBar,refreshLayout);

        // With DevConfig.isFilter set, the indicator and the selected tab text use
        // list_news_title_light, and unselected tabs use the configured text colour; otherwise
        // XTabLayout keeps its layout colours.
        if (DevConfig.isFilter) {
            tabLayout.setSelectedTabIndicatorColor(Res.getColor("list_news_title_light"));
            tabLayout.setTabTextColors(AppSettingConfig.getTextColor(), Res.getColor("list_news_title_light"));
        }
        AppVersionBean appVersionBean = MyApplication.appVersionBean;
        // When MyApplication has no version bean, neither branch runs and the tab strip and pager
        // keep the backgrounds from the layout.
        if (appVersionBean != null) {
            // Show type 1 gives a white tab strip and pager; any other value gives light grey.
            if (appVersionBean.communityShowType == 1) {
                llTab.setBackgroundColor(Color.parseColor("#FFFFFF"));
                viewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
            } else {
                llTab.setBackgroundColor(Color.parseColor("#F1F1F1"));
                viewPager.setBackgroundColor(Color.parseColor("#F1F1F1"));
            }
        }

        ViewTool.setListviewStyleHorizontal(getActivity(), circleRecyclerView);
        // Anonymous subclass: tapping a circle opens SocialCircleActivity by class name inside
        // this app's package, passing the circle's id as "id".
        communitySocialCircleAdapter = new CommunitySocialCircleAdapter(getActivity()) {
            @Override
            public void onSelect(CirclesBean beans) {
                Intent intent = new Intent();
                intent.putExtra("id", beans.id);
                intent.setClassName(getActivity().getPackageName(), "com.example.community.activity.SocialCircleActivity");
                startActivity(intent);
            }
        };
        // The adapter starts without a list; refreshData later sets its list field directly and
        // notifies it.
        circleRecyclerView.setAdapter(communitySocialCircleAdapter);

        ViewTool.setListviewStyleHorizontal(getActivity(), topicRecyclerView);
        // True when the version bean is missing or its show type is 1. A missing bean is therefore
        // treated like type 1 here, even though the background code above leaves the colours
        // untouched in that case.
        boolean type = appVersionBean == null || appVersionBean.communityShowType == 1;
        // Tapping a topic opens TopicActivity in the same way, passing the topic's id as "id".
        communityTopicAdapter = new CommunityTopicAdapter(getActivity(), type) {
            @Override
            public void onSelect(TopicsBean beans) {
                Intent intent = new Intent();
                intent.putExtra("id", beans.id);
                intent.setClassName(getActivity().getPackageName(), "com.example.community.activity.TopicActivity");
                startActivity(intent);
            }
        };
        topicRecyclerView.setAdapter(communityTopicAdapter);

        // Must come after viewPager and tabLayout are bound above, since initTab wires one to the
        // other.
        initTab();
    }

    private void initListener() {
        iv_open_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostingDetailActivity.openPostingDetailActivity(getActivity(), 2, null);
            }
        });
    }

    private void initData() {
        // The spinner is stopped at once instead of waiting for the request. The header is then
        // reloaded and the tab adapter notified, so the header rows update later, when the answer
        // arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                refreshData();
                fragmentAdapter.notifyDataSetChanged();
            }
        });
        refreshData();
    }

    private void refreshData() {
        // The response code and info are ignored; only a non-null bean with a non-empty list
        // changes the screen. For example, if circles arrive empty but topics has 3 entries, the
        // circle row keeps whatever it showed before and only the topic row updates.
        CommunityBiz.getInstance().getTopic(getActivity(), new OnHttpRequestListener<CommunityBean>() {
            @Override
            public void onResult(int code, String info, CommunityBean commBeans) {
                if (commBeans != null) {
                    if (commBeans.circles != null && commBeans.circles.size() > 0) {
                        llSocialcircle.setVisibility(View.VISIBLE);
                        circlesList = commBeans.circles;
                        // The adapter list and circlesList become the same object, so the "more"
                        // screen receives exactly what is displayed.
                        communitySocialCircleAdapter.list = circlesList;
                        communitySocialCircleAdapter.notifyDataSetChanged();
                    }
                    if (commBeans.topics != null && commBeans.topics.size() > 0) {
                        llTopic.setVisibility(View.VISIBLE);
                        horView.setVisibility(View.VISIBLE);
                        topicsList = commBeans.topics;
                        communityTopicAdapter.list = topicsList;
                        communityTopicAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initTab() {
        List<MenuBean> communityTab = MenuUtils.getCommunityTab();
        // Uses the child fragment manager so the tab fragments are nested inside this fragment;
        // MenuUtils supplies the tab list.
        fragmentAdapter = new CommunityFragmentAdapter(getChildFragmentManager(), communityTab);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.tv_circle_more) {
            Intent intent = new Intent();
            intent.setClassName(getActivity().getPackageName(), "com.example.community.activity.SocialCircleMoreActivity");
            // If no circles have loaded yet, circlesList is null and the extra is null.
            intent.putExtra("circles", (Serializable) circlesList);
            startActivity(intent);
        } else if (vId == R.id.tv_topic_more) {
            Intent intent = new Intent();
            intent.setClassName(getActivity().getPackageName(), "com.example.community.activity.TopicMoreActivity");
            // Topics follow the same rule: null until refreshData has received a non-empty topic
            // list.
            intent.putExtra("topics", (Serializable) topicsList);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 redraws the tabs; other results get just the base-class handling.
        if (requestCode == 200) {
            fragmentAdapter.notifyDataSetChanged();
        }
    }

    public void getIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("globalId");
            boolean isShowTop = bundle.getBoolean("isShowTop");
            String title = bundle.getString("title");
            // An empty or missing title leaves the toolbar title as it was.
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
            }
            if (linear_bar != null) {
                // isShowTop is false when the key is absent, so the bar is hidden unless the
                // caller asks for it; when hidden, view_line is left unchanged.
                if (isShowTop) {
                    linear_bar.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                } else {
                    linear_bar.setVisibility(View.GONE);
                }
            }

        }
    }

}
