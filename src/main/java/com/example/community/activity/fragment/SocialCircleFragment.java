/*
 * Shows one social circle, picked by the "id" extra of the hosting activity's intent.
 * onViewCreated reads that id, binds the views and calls refreshData, which fetches a
 * TopicAndCirclesHeadBean. The callback fills the title, the description, the join button (through
 * setFollow), up to five follower avatars and the header image, whose palette colour tints the app
 * bar; it builds the tab pager on the first load only. The join button follows or unfollows
 * through CommunityBiz, and a successful reply with a message fetches the header again. When the
 * fragment is destroyed, the loaded followers are broadcast to SocialCircleMoreFragment so that
 * the list row for this circle can update.
 */
package com.example.community.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.model.home.AppVersionBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.PaletteUtils;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.community.R;
import com.example.community.activity.PostingDetailActivity;
import com.example.community.adapter.CommunityFragmentAdapter;
import com.example.community.model.FollowersBean;
import com.example.community.model.MenuBean;
import com.example.community.model.TopicAndCirclesHeadBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.AppBarLayoutUtils;
import com.example.community.util.MenuUtils;
import com.example.community.view.VerticalSwipeRefreshLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.android.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class SocialCircleFragment extends BaseFragment {

    /**
     * Circle id from the intent, 0 when the extra is absent; every getRecommendPosting call sends
     * it.
     */
    private int id;
    private ImageView ivHeader;
    private View llJoin;
    private View ivJoin;
    private TextView tvJoin;
    private AppBarLayout appBar;
    private TextView tvTitle;
    private TextView tvNoFollowedCount;
    private TextView tvFollowedCount;
    private TextView tvPostingCount;
    private RoundedImageView riAvatarOne;
    private RoundedImageView riAvatarTwo;
    private RoundedImageView riAvatarThree;
    private RoundedImageView riAvatarFour;
    private RoundedImageView riAvatarFive;
    private TextView tvContent;
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView iv_close;
    private VerticalSwipeRefreshLayout refreshLayout;
    /**
     * Last header returned by the server, null until the first non-null fetch; the click handlers,
     * setUserAvatart and onDestroy all read it.
     */
    private TopicAndCirclesHeadBean topicAndCirclesHeadBean;
    /**
     * Null until the first header arrives; refreshData uses this to choose between building the
     * tabs and only notifying the adapter.
     */
    private CommunityFragmentAdapter fragmentAdapter;
    private String userPhoto;
    @Override
    protected int getLayoutId() {
        return Res.getLayoutID("comm_social_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id must be read before initData, because initData fetches immediately with it.
        getIntent();
        initView(view);
        initData();
    }

    public void getIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            id = intent.getIntExtra("id", 0);
        }
    }


    private void initView(View view) {
        // Hides the bar field inherited from BaseFragment, so only this layout's own top area
        // shows.
        linear_bar.setVisibility(View.GONE);
        ivHeader = (ImageView) getView(view, Res.getWidgetID("iv_header"));
        llJoin = getView(view, Res.getWidgetID("ll_join"));
        ivJoin = getView(view, Res.getWidgetID("iv_join"));
        tvJoin = (TextView) getView(view, Res.getWidgetID("tv_join"));
        tvTitle = (TextView) getView(view, Res.getWidgetID("tv_title"));
        tvNoFollowedCount = (TextView) getView(view, Res.getWidgetID("tv_no_followed_count"));
        tvFollowedCount = (TextView) getView(view, Res.getWidgetID("tv_followed_count"));
        tvPostingCount = (TextView) getView(view, Res.getWidgetID("tv_posting_count"));
        riAvatarOne = (RoundedImageView) getView(view, Res.getWidgetID("ri_avatar_one"));
        riAvatarTwo = (RoundedImageView) getView(view, Res.getWidgetID("ri_avatar_two"));
        riAvatarThree = (RoundedImageView) getView(view, Res.getWidgetID("ri_avatar_three"));
        riAvatarFour = (RoundedImageView) getView(view, Res.getWidgetID("ri_avatar_four"));
        riAvatarFive = (RoundedImageView) getView(view, Res.getWidgetID("ri_avatar_five"));
        tvContent = (TextView) getView(view, Res.getWidgetID("tv_content"));
        tabLayout = (XTabLayout) getView(view, Res.getWidgetID("tablayout"));
        viewPager = (ViewPager) getView(view, Res.getWidgetID("viewPager"));
        appBar = (AppBarLayout) getView(view, Res.getWidgetID("appBar"));
        iv_close = (ImageView) getView(view, Res.getWidgetID("iv_close"));
        iv_close.setOnClickListener(this);
        View viewTopFull=getView(view, Res.getWidgetID("view_top_full"));
        getView(view, Res.getWidgetID("iv_open_upload")).setOnClickListener(this);
        refreshLayout = (VerticalSwipeRefreshLayout) getView(view, Res.getWidgetID("swipe_refresh_layout"));

        AppBarLayoutUtils.debounce(appBar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The offset is 0 only when the app bar is fully expanded, and any collapse makes
                // it negative; swipe-to-refresh is allowed only in the expanded state, so a
                // downward drag elsewhere scrolls instead.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

                //Math.abs(verticalOffset)绝对值，当这个绝对值>=最大TopBar的高度-30的时候，显示
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 30) {
                    viewTopFull.setVisibility(View.VISIBLE);
                    iv_close.setImageResource(Res.getMipMapID("icon_detail_back"));
                } else {
                    viewTopFull.setVisibility(View.GONE );
                    iv_close.setImageResource(Res.getMipMapID("btn_back_white"));

                }
            }
        });

        AppVersionBean bean = MyApplication.appVersionBean;
        // communityShowType 1 gives a white pager background; any other value, or no version bean
        // at all, gives light grey.
        if (bean != null && bean.communityShowType == 1) {
            viewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewPager.setBackgroundColor(Color.parseColor("#F1F1F1"));
        }

        tvJoin.setOnClickListener(this);

    }

    private void initData() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // This is the first load; later loads come from a swipe, from setFollow after a server
        // message, or from onActivityResult.
        refreshData();
    }

    private void initTab(int topicId, String glId) {
        List<MenuBean> list = MenuUtils.getTopicAndSocialCirleTab(topicId, glId, true);

        fragmentAdapter = new CommunityFragmentAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(fragmentAdapter);

        // Tab titles come from the adapter just set, so the adapter must be attached before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.iv_close) {
            getActivity().finish();

        } else if (i == R.id.tv_join) {
            // Joining or leaving requires login; the same 200 is the request code that
            // onActivityResult answers with a refresh.
            if (Configs.isLogin(getActivity(), 200)) {

                if (topicAndCirclesHeadBean != null) {
                    // The current follow state is read from the button label, which setFollow
                    // keeps in step with the last successful reply or fetch.
                    if (tvJoin.getText().toString().equals("已加入")) {
                        // The callback passes false, so a success puts the button back into its
                        // join state.
                        CommunityBiz.getInstance().cancelFollow(getActivity(), topicAndCirclesHeadBean.getGlobalId(), 0, new OnHttpRequestListener<BaseBean>() {
                            @Override
                            public void onResult(int code, String msg, BaseBean data) {

                                setFollow(code, false, msg);
                            }
                        });
                    } else {
                        // The portrait falls back to an empty string when no user info is held;
                        // the stored username is null if none was saved.
                        userPhoto = MyApplication.userInfoBean != null ? MyApplication.userInfoBean.userPortrait : "";
                        String username = Utils.obtainData(getActivity(), "username", null);
                        CommunityBiz.getInstance().addFollow(getActivity(), username, userPhoto, topicAndCirclesHeadBean.getGlobalId(), 0, new OnHttpRequestListener<BaseBean>() {
                            @Override
                            public void onResult(int code, String msg, BaseBean data) {
                                setFollow(code, true, msg);
                            }
                        });
                    }
                } else {
                    // No header has been loaded yet, so there is no global id to follow; the user
                    // is asked to refresh.
                    ToastUtils.showShort(getActivity(), "请刷新数据");
                }
            }

        } else if (i == R.id.iv_open_upload) {
            if (Configs.isLogin(getActivity(), 200)) {
                // Posting is refused while the label shows the not-joined text; otherwise the
                // editor opens with the current header bean.
                if (tvJoin.getText().toString().equals("加入")) {
                    ToastUtils.showToast(getActivity(), "请先加入该圈子再发布内容。");
                    return;
                }
                PostingDetailActivity.openPostingDetailActivity(getActivity(), 0, topicAndCirclesHeadBean);

            }
        }
    }

    /**
     * Only code 200 changes the button. A non-blank message is shown for any code, and after a
     * success it also triggers a refetch. refreshData calls this with an empty message, so
     * applying fetched state never starts another fetch.
     */
    private void setFollow(int code, boolean isFollow, String msg) {
        if (code == 200) {
            if (isFollow) {
                llJoin.setBackgroundResource(R.drawable.comm_social_followed);
                tvJoin.setText("已加入");
                ivJoin.setVisibility(View.GONE);
                tvJoin.setTextColor(Color.parseColor("#EDEDED"));
            } else {
                llJoin.setBackgroundResource(R.drawable.comm_social_follow);
                tvJoin.setText("加入");
                ivJoin.setVisibility(View.VISIBLE);
                tvJoin.setTextColor(Color.parseColor("#F54343"));
            }

            // A follow or unfollow reply carries a message, so the refetch brings back the new
            // follower list and counts.
            if (!StringUtils.isBlank(msg)) {
                refreshData();
            }
        }

        if (!StringUtils.isBlank(msg)) {
            ToastUtils.showShort(getActivity(), msg);
        }
    }

    private void refreshData() {

        CommunityBiz.getInstance().getRecommendPosting(getActivity(), id, new OnHttpRequestListener<TopicAndCirclesHeadBean>() {
            @Override
            public void onResult(int code, String msg, TopicAndCirclesHeadBean data) {
                // A null header leaves the screen as it was, but the spinner below is still
                // stopped.
                if (data != null) {
                    topicAndCirclesHeadBean = data;

                    tvTitle.setText(data.title);
                    tvContent.setText(data.description);
                    // The button follows the server's state both ways.
                    setFollow(200, data.followed == 1, "");

                    List<FollowersBean> list = data.followers;
                    setUserAvatart(list);

                    //加载图片
                    getBitmap(data.imageUrl);

                    // The tabs are built once from the first header's topic id and global id;
                    // later fetches only notify the existing adapter.
                    if (fragmentAdapter == null) {
                        initTab(data.topicId, data.getGlobalId());
                    } else {
                        fragmentAdapter.notifyDataSetChanged();
                    }
                }

                // Runs for every result, so a failed swipe refresh does not leave the spinner
                // turning.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });


    }

    private void setUserAvatart(List<FollowersBean> list) {

        // Each of these calls hides one avatar slot and blanks both counts, so the screen starts
        // from an empty state before the new list is applied.
        clearImage(riAvatarOne);
        clearImage(riAvatarTwo);
        clearImage(riAvatarThree);
        clearImage(riAvatarFour);
        clearImage(riAvatarFive);
        // A null or empty follower list shows the no-followers text, and the counts stay blank
        // from the clearing above.
        if (list != null && list.size() > 0) {
            tvNoFollowedCount.setVisibility(View.GONE);
            tvFollowedCount.setText("共" + topicAndCirclesHeadBean.followedCount + "人已加入");
            tvPostingCount.setText(topicAndCirclesHeadBean.postingCount + "篇帖子");
            // Follower i fills slot i; the loop stops after slot five, so a list of 8 shows the
            // first five, and a list of 3 leaves slots four and five hidden.
            for (int i = 0; i < list.size(); i++) {
                FollowersBean bean = list.get(i);
                String url = bean.userAvatar;

                if (i == 0) {
                    setGlide(url, riAvatarOne);
                } else if (i == 1) {
                    setGlide(url, riAvatarTwo);
                } else if (i == 2) {
                    setGlide(url, riAvatarThree);
                } else if (i == 3) {
                    setGlide(url, riAvatarFour);
                } else if (i == 4) {
                    setGlide(url, riAvatarFive);
                    break;
                }

            }
        } else {
            tvNoFollowedCount.setVisibility(View.VISIBLE);
        }
    }

    private void clearImage(RoundedImageView riv) {
        riv.setVisibility(View.GONE);
        tvFollowedCount.setText("");
        tvPostingCount.setText("");
    }

    /**
     * The default avatar is used both while loading and on failure; dontAnimate avoids a fade on
     * the rounded view.
     */
    private void setGlide(String url, RoundedImageView riv) {
        riv.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(url)
                .placeholder(Res.getMipMapID("icon_comm_person_default"))
                .error(Res.getMipMapID("icon_comm_person_default"))
                .dontAnimate()
                .into(riv);
    }


    /**
     * The image is loaded as a centre-cropped bitmap, not directly into a view, so the same bitmap
     * can both fill the header and supply the palette colour for the app bar.
     */
    public void getBitmap(String path) {
        Glide.with(getActivity())
                .load(path)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {


                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                        if (bitmap != null) {
                            ivHeader.setImageBitmap(bitmap);

                            int color = PaletteUtils.parseColor(bitmap);
                            appBar.setBackgroundColor(color);

                        }

                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 200 passed to Configs.isLogin, so the header is fetched again when that
        // screen returns.
        if (requestCode == 200) {
            refreshData();
        }
    }



    /**
     * 通知更新圈子头像
     */
    @Override
    public void onDestroy() {
        // Only a loaded header is sent; its followers list may be null, which the receiver treats
        // as no followers.
        if (topicAndCirclesHeadBean != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(SocialCircleMoreFragment.UPDATE_CHANNEL_ACTION)
                    .putExtra("data", (Serializable) topicAndCirclesHeadBean.followers));
        }
        super.onDestroy();
    }
}
