/*
 * Shows one topic's header above a tabbed pager of its content; the topic comes from the host
 * activity's "id" int extra. onViewCreated reads that id, binds the views, toolbar and app-bar
 * behaviour, then refreshData fetches a TopicAndCirclesHeadBean through CommunityBiz. The callback
 * fills the header and the follow button, then builds the tabs on the first bean or notifies the
 * existing adapter. The stored bean is shared state: the follow toggle, the upload button and
 * setFollow's follower count all read it. An activity result with request code 200 triggers
 * another fetch.
 */
package com.example.community.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.example.community.R;
import com.example.community.activity.PostingDetailActivity;
import com.example.community.adapter.CommunityFragmentAdapter;
import com.example.community.model.MenuBean;
import com.example.community.model.TopicAndCirclesHeadBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.AppBarLayoutUtils;
import com.example.community.util.MenuUtils;
import com.example.community.util.ScreenUtils;
import com.example.community.view.VerticalSwipeRefreshLayout;
import com.qiniu.android.utils.StringUtils;

import java.util.List;

public class TopicFragment extends BaseFragment {

    private ImageView ivImage;

    private TextView tvTitle, tvContent, tvOpen;
    private TextView tvTitleBar, tvFollowPeopleNum, tvPostingCount;
    private View llJoin, ivJoin;
    private TextView tvJoin;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Stays 0 when the intent is null or has no "id" extra, and 0 is then sent as the topic id.
     */
    private int topicId;
    private CommunityFragmentAdapter fragmentAdapter;
    /**
     * Null until the first callback that delivers a non-null bean; until then a tap on tv_join
     * only shows the "请刷新数据" toast.
     */
    private TopicAndCirclesHeadBean topicAndCirclesHeadBean;
    private Toolbar mToolbar;

    private VerticalSwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return Res.getLayoutID("comm_topic_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initData, because refreshData sends topicId in its request.
        getIntent();
        initView(view);
        initData();
    }

    public void getIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            topicId = intent.getIntExtra("id", 0);
        }
    }

    private void initView(View view) {

        // linear_bar comes from BaseFragment and is hidden; this layout's own Toolbar is installed
        // as the support action bar below.
        linear_bar.setVisibility(View.GONE);

        ivImage = (ImageView) getView(view, Res.getWidgetID("iv_image"));

        tvTitleBar = (TextView) getView(view, Res.getWidgetID("tv_titlebar"));
        tvTitle = (TextView) getView(view, Res.getWidgetID("tv_title"));
        tvContent = (TextView) getView(view, Res.getWidgetID("tv_content"));
        tvOpen = (TextView) getView(view, Res.getWidgetID("tv_open"));

        // 关注
        llJoin = getView(view, Res.getWidgetID("ll_join"));
        ivJoin = getView(view, Res.getWidgetID("iv_join"));
        tvJoin = (TextView) getView(view, Res.getWidgetID("tv_join"));
        tvFollowPeopleNum = (TextView) getView(view, Res.getWidgetID("tv_follow_people_num"));
        tvPostingCount = (TextView) getView(view, Res.getWidgetID("tv_posting_count"));

        refreshLayout = (VerticalSwipeRefreshLayout) getView(view, Res.getWidgetID("swipe_refresh_layout"));

        tabLayout = (XTabLayout) getView(view, Res.getWidgetID("tablayout"));
        viewPager = (ViewPager) getView(view, Res.getWidgetID("viewPager"));


        // The same iv_image view is looked up again here and is used only to size the header
        // height further down.
        ImageView iv_image = (ImageView) getView(view, Res.getWidgetID("iv_image"));
        View ivOpenUpload = getView(view, Res.getWidgetID("iv_open_upload"));
        ivOpenUpload.setOnClickListener(this);

        AppBarLayout appBarLayout = (AppBarLayout) getView(view, Res.getWidgetID("appBar"));
        // The casts below require the host activity to be an AppCompatActivity; any other host
        // throws ClassCastException.
        mToolbar = (Toolbar) view.findViewById(Res.getWidgetID("toolbar"));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(Res.getMipMapID("btn_back_white"));
        // Back navigation finishes the whole host activity, not just this fragment.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        /**
         * 防抖动
         */
        AppBarLayoutUtils.debounce(appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            // 0 means expanded, 1 collapsed and 2 in between; the start value 3 matches none of
            // them, so the first callback at either end always calls setFlag.
            private int mCurrentState = 3;

            @SuppressLint("ResourceType")
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // AppBarLayout offsets run from 0 (fully expanded) down to minus the scroll range,
                // so pull-to-refresh is allowed only while the header is fully expanded.
                if (offset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                if (offset == 0) {
                    if (mCurrentState != 0) {
                        setFlag(true);
                    }
                    mCurrentState = 0;
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                    if (mCurrentState != 1) {
                        setFlag(false);
                    }
                    mCurrentState = 1;
                } else {
                    // Unlike the two end states, every in-between offset calls setFlag(true)
                    // again, not only on a change of state.
                    setFlag(true);
                    mCurrentState = 2;
                }
            }
        });

        //按屏幕宽度设置头图高度
        ViewGroup.LayoutParams lp = iv_image.getLayoutParams();
        if (lp != null) {
            // Keeps a 750:424 aspect ratio. Multiplying before dividing keeps precision: a 1080 px
            // screen gives 1080*424 = 457920, /750 = 610 after integer division.
            lp.height = ScreenUtils.getScreenWidth(getActivity()) * 424 / 750;
            iv_image.setLayoutParams(lp);
        }

        if (MyApplication.appVersionBean != null && MyApplication.appVersionBean.communityShowType == 1) {
            viewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewPager.setBackgroundColor(Color.parseColor("#F1F1F1"));
        }

        tvOpen.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
    }

    /**
     * true gives a transparent toolbar, the white back icon and a hidden title bar; false gives a
     * white toolbar, the icon_detail_back icon and a visible title. INVISIBLE keeps the title's
     * layout space.
     */
    public void setFlag(boolean flag) {
        mToolbar.setNavigationIcon(Res.getMipMapID(flag ? "btn_back_white" : "icon_detail_back"));
        mToolbar.setBackgroundColor(flag ? getActivity().getResources().getColor(R.color.trasp) : getActivity().getResources().getColor(R.color.white));
        tvTitleBar.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
    }

    private void initData() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //停止刷新动画
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                refreshData();
            }
        });

        refreshData();

    }

    /**
     * Builds the tab list from the bean's topic id and global id. refreshData calls this only
     * while fragmentAdapter is null, so it runs once.
     */
    private void initTab(int topicId, String globalId) {
        List<MenuBean> mTabs = MenuUtils.getTopicAndSocialCirleTab(topicId, globalId, false);
        fragmentAdapter = new CommunityFragmentAdapter(getChildFragmentManager(), mTabs);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int i = v.getId();
        // maxLines above 3 means the text is expanded (Integer.MAX_VALUE), so it collapses to 3;
        // otherwise it expands, and the label and icon are switched to match.
        if (i == R.id.tv_open) {//展开
            int maxLines = tvContent.getMaxLines();
            if (maxLines > 3) {
                tvContent.setMaxLines(3);

                tvOpen.setText("展开");
                Utils.setDrawable(getActivity(), 2, tvOpen, Res.getMipMapID("icon_comm_open"));
            } else {
                tvContent.setMaxLines(Integer.MAX_VALUE);

                tvOpen.setText("收起");
                Utils.setDrawable(getActivity(), 2, tvOpen, Res.getMipMapID("icon_comm_up"));
            }


        } else if (i == R.id.iv_open_upload) {
            PostingDetailActivity.openPostingDetailActivity(getActivity(), 1, topicAndCirclesHeadBean);

        } else if (i == R.id.tv_join) {//关注
            // The follow action runs only when Configs.isLogin returns true; 200 is the same
            // request code that onActivityResult answers.
            if (Configs.isLogin(getActivity(), 200)) {

                if (topicAndCirclesHeadBean != null) {
                    // The current follow state is read from the button text that setFollow writes,
                    // so that text must stay exactly "已关注" for followed.
                    if (tvJoin.getText().toString().equals("已关注")) {
                        CommunityBiz.getInstance().cancelFollow(getActivity(), topicAndCirclesHeadBean.getGlobalId(), 0, new OnHttpRequestListener<BaseBean>() {
                            @Override
                            public void onResult(int resultCode, String msg, BaseBean bean) {
                                if (resultCode == 200) {
                                    setFollow(false, msg);
                                } else {
                                    if (!StringUtils.isBlank(msg)) {
                                        ToastUtils.showShort(getActivity(), msg);
                                    }
                                }
                            }
                        });
                    } else {
                        // The stored user photo and name (null when absent) are sent with the
                        // follow request.
                        String photo = Utils.obtainData(getActivity(), "user_photo", null);
                        String name = Utils.obtainData(getActivity(), "username", null);

                        CommunityBiz.getInstance().addFollow(getActivity(), name, photo, topicAndCirclesHeadBean.getGlobalId(), 0, new OnHttpRequestListener<BaseBean>() {
                            @Override
                            public void onResult(int resultCode, String msg, BaseBean bean) {
                                if (resultCode == 200) {
                                    setFollow(true, msg);
                                } else {

                                    if (!StringUtils.isBlank(msg)) {
                                        ToastUtils.showShort(getActivity(), msg);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(getActivity(), "请刷新数据");
                }


            }

        }
    }

    /**
     * Restyles the follow button. A non-blank msg marks a server-confirmed change: it also moves
     * followedCount by one (e.g. 12 becomes 13 on follow) and toasts msg. A blank msg, as from
     * refreshData, only restyles. The count branch dereferences topicAndCirclesHeadBean, which
     * every caller in this class has already set.
     */
    private void setFollow(boolean isFollow, String msg) {
        if (isFollow) {
            llJoin.setBackgroundResource(R.drawable.comm_topic_followed);
            tvJoin.setText("已关注");
            ivJoin.setVisibility(View.GONE);
            tvJoin.setTextColor(Color.parseColor("#F54343"));
        } else {
            llJoin.setBackgroundResource(R.drawable.comm_red_radius);
            tvJoin.setText("关注");
            ivJoin.setVisibility(View.VISIBLE);
            tvJoin.setTextColor(Color.parseColor("#FFFFFF"));

        }
        if (!StringUtils.isBlank(msg)) {
            if (isFollow) {
                topicAndCirclesHeadBean.followedCount = topicAndCirclesHeadBean.followedCount + 1;
            } else {
                topicAndCirclesHeadBean.followedCount = topicAndCirclesHeadBean.followedCount - 1;
            }
            tvFollowPeopleNum.setText(topicAndCirclesHeadBean.followedCount + "人关注");
            ToastUtils.showShort(getActivity(), msg);
        }
    }

    private void refreshData() {
        // resultCode is not checked; any non-null bean is applied, and a null bean leaves the
        // screen unchanged.
        CommunityBiz.getInstance().getRecommendPosting(getActivity(), topicId, new OnHttpRequestListener<TopicAndCirclesHeadBean>() {
            @Override
            public void onResult(int resultCode, String msg, TopicAndCirclesHeadBean bean) {
                if (bean != null) {
                    topicAndCirclesHeadBean = bean;
                    Glide.with(getActivity())
                            .load(bean.imageUrl)
                            .asBitmap()
                            .placeholder(Res.getMipMapID("img_default"))
                            .error(Res.getMipMapID("img_default"))
                            .into(ivImage);

                    tvTitleBar.setText(bean.title);
                    tvTitle.setText(bean.title);
                    tvContent.setText(bean.description);
                    tvFollowPeopleNum.setText(bean.followedCount + "人关注");
                    tvPostingCount.setText(bean.postingCount + "篇发布");


                    // The description is shown collapsed to 3 lines, with the expand toggle only
                    // when it needs more than 3. Its lines are counted once it has been laid out.
                    tvContent.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvContent.getLineCount() > 3) {
                                tvContent.setMaxLines(3);

                                tvOpen.setVisibility(View.VISIBLE);
                            } else {
                                tvOpen.setVisibility(View.GONE);
                            }
                        }
                    });

                    // followed == 1 means the user already follows. The empty msg keeps the count
                    // unchanged and suppresses the toast.
                    setFollow(bean.followed == 1, "");

                    //初始化tabLayout和viewpager
                    if (fragmentAdapter == null) {
                        initTab(bean.topicId, bean.getGlobalId());
                    } else {
                        fragmentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 显示几行的处理文字
     * 显示一行是*1.5
     * 显示两行是*2.5以此类推
     *
     * @param line     行数（1..n)
     */
    public String getSubString(TextView textView, String content, int line) {
        Paint paint = textView.getPaint();
        float textWidth = paint.measureText(content);
        float num = textWidth / getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int startNum = (int) ((content.length() / num) / (line + 0.5));
        if (num > line + 0.5) {
            return content.substring(0, startNum) + "...";
        }
        return content;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches the header whenever a result for request code 200, the code given to
        // Configs.isLogin, comes back, whatever resultCode it carries.
        if (requestCode == 200) {
            refreshData();
        }
    }
}
