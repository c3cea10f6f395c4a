/*
 * Shows one user's profile: a header with avatar, blurred avatar background, name, title, level,
 * and follow and fan counts, above a tabbed pager of child fragments. When the view is created,
 * the user id is read from the host activity's intent. The views and tabs are built from that id,
 * and refreshData fetches the profile, which fills the header and is kept in userBean. userBean
 * then drives the follow button, the level link and the fan and follow list screens, so those
 * clicks do nothing or show a toast until a fetch has returned data. Follow and unfollow each send
 * a request and, on success, restyle the button and adjust the shown fan count locally.
 */
package com.example.community.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.activity.common.WebJSActivity;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.listener.OnHttpRequestListener;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.community.R;
import com.example.community.Urls;
import com.example.community.adapter.CommunityFragmentAdapter;
import com.example.community.model.MenuBean;
import com.example.community.model.UserInfoBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.util.AppBarLayoutUtils;
import com.example.community.util.MenuUtils;
import com.example.community.view.VerticalSwipeRefreshLayout;
import com.qiniu.android.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 用户详情
 */
public class UserDetailsFragment extends BaseFragment {


    private ImageView iv_close;

    private RelativeLayout rlTop;
    private VerticalSwipeRefreshLayout refreshLayout;
    private LinearLayout ll_level;
    private View llTab; //tab
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView ivHeader; //头像
    private ImageView ivIsVip; //是否是vip
    private TextView tvName; //姓名
    private TextView tvFollowCount, tvFanCount; //关注数量, 粉丝数量
    private TextView tvUserLevel, tvUserLevelName; //等级，等级描述
    private TextView tvUserTitle;
    private TextView tvJoin; //关注

    private ImageView image_bg;//背景blur
    /**
     * Id of the signed-in user, read from local storage. refreshData compares it with the
     * profile's userId to decide whether the follow button shows.
     */
    private String meUserId;
    private String uid;//列表传过来的id

    /**
     * Last profile returned with data. It stays null until the first fetch succeeds, and each
     * click path checks for that before using it.
     */
    private UserInfoBean userBean; //数据
    private CommunityFragmentAdapter fragmentAdapter;

    @Override
    protected int getLayoutId() {
        return Res.getLayoutID("comm_user_details_fragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty topic URL is taken as the sign that Urls has not been initialised, so every
        // endpoint is set up before any request below uses one.
        if (TextUtils.isEmpty(Urls.TOPIC_GETTOPIC)) {
            Urls.initUrls();
        }
        // Order matters: uid must be read before initView builds the tabs from it and before
        // initData requests the profile.
        getIntent();
        initView(view);
        initListener();
        initData();
    }

    /**
     * Reads uid from the host activity's intent, not from fragment arguments. With no intent or no
     * extra, uid stays null and is passed on as null.
     */
    public void getIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
        }
    }

    private void initView(View view) {
        image_bg = getView(view, Res.getWidgetID("image_bg"));
        ll_level = getView(view, Res.getWidgetID("ll_level"));
        tabLayout = getView(view, Res.getWidgetID("tablayout"));
        viewPager = getView(view, Res.getWidgetID("viewPager"));
        AppBarLayout appBarLayout = getView(view, Res.getWidgetID("appBar"));
        tvJoin = getView(view, Res.getWidgetID("tv_join"));
        View viewTopFull = getView(view, Res.getWidgetID("view_top_full"));
        llTab = getView(view, Res.getWidgetID("ll_tab"));
        rlTop = getView(view, Res.getWidgetID("rl_top"));
        refreshLayout = getView(view, Res.getWidgetID("swipe_refresh_layout"));
        ivHeader = getView(view, Res.getWidgetID("iv_header"));
        ivIsVip = getView(view, Res.getWidgetID("iv_isvip"));
        tvName = getView(view, Res.getWidgetID("tv_name"));
        tvUserTitle = getView(view, Res.getWidgetID("tv_user_title"));
        tvFollowCount = getView(view, Res.getWidgetID("tv_follow_count"));
        tvFanCount = getView(view, Res.getWidgetID("tv_fan_count"));
        tvUserLevel = getView(view, Res.getWidgetID("tv_user_level"));
        tvUserLevelName = getView(view, Res.getWidgetID("tv_user_level_name"));


        iv_close = getView(view, Res.getWidgetID("iv_close"));
        // Clicks on close, the fan and follow counts and the follow button all go to onClick,
        // which tells them apart by view id.
        iv_close.setOnClickListener(this);
        getView(view, Res.getWidgetID("ll_fan")).setOnClickListener(this);
        getView(view, Res.getWidgetID("ll_follow")).setOnClickListener(this);

        //滑动中，防抖动
        llTab.setTranslationY(-20);
        // The pager is shifted up by the same 20 pixels as the tab row so the two stay aligned.
        viewPager.setTranslationY(-20);
        tvJoin.setTranslationX(2);
        AppBarLayoutUtils.debounce(appBarLayout);
        //防刷新与滑动冲突
        AppBarLayoutUtils.slidingConflict(appBarLayout, refreshLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh works only while the app bar is fully expanded at offset 0. Any
                // upward scroll gives a negative offset and disables it, so the swipe scrolls the
                // header instead.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                // Within 30 pixels of full collapse, the solid top bar appears and the back icon
                // switches. For example, with a scroll range of 500, offsets from -470 to -500
                // count as collapsed.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 30) {
                    viewTopFull.setVisibility(View.VISIBLE);
                    iv_close.setImageResource(Res.getMipMapID("icon_detail_back"));
                } else {
                    viewTopFull.setVisibility(View.GONE);
                    iv_close.setImageResource(Res.getMipMapID("btn_back_white"));
                }
            }
        });

        // Tabs are built once from the intent's uid, before any profile data exists. refreshData
        // later fills the third tab's profile fields.
        initTab(uid);
        tvJoin.setOnClickListener(this);
    }

    private void initData() {
        // The default is null, so a missing stored id leaves meUserId null, which refreshData
        // treats as blank.
        meUserId = Utils.obtainData(getActivity(), "uid", null);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once instead of when the request returns, so it is not
                // shown while the data loads.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                refreshData();
            }
        });
        refreshData();
    }

    private void initListener() {
        ll_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored signed-in id is read on each click with an empty default. The level
                // page opens only on the user's own profile, and nothing happens before the
                // profile has loaded.
                String uid = Utils.obtainData(getActivity(), "uid", "");
                if (userBean == null) {
                    return;
                }
                if (userBean.userId.equals(uid)){
                    startActivity(new Intent(getActivity(), WebJSActivity.class).putExtra("url", Urls.LEV));
                }
            }
        });
    }

    private void initTab(String uid) {
        List<MenuBean> menuBeans = MenuUtils.getUserDetailsTab(uid);
        fragmentAdapter = new CommunityFragmentAdapter(getChildFragmentManager(), menuBeans);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void refreshData() {
        // Responses with null data are ignored, so the previous header and userBean stay as they
        // were.
        CommunityBiz.getInstance().getUserFollowInfo(getActivity(), uid, new OnHttpRequestListener<UserInfoBean>() {
            @Override
            public void onResult(int code, String info, UserInfoBean data) {
                if (data != null) {
                    userBean = data;
                    // If the user is logged in but no own id is stored, the button shows without a
                    // follow state. Otherwise it shows only for another user's profile, marked as
                    // followed when followed is 1 and as not followed otherwise.
                    if (Configs.isLogin(getActivity()) && StringUtils.isBlank(meUserId)) {
                        tvJoin.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.equals(meUserId, userBean.userId)) {
                        tvJoin.setVisibility(View.VISIBLE);
                        setFollow(data.followed == 1, "");
                    } else {
                        tvJoin.setVisibility(View.GONE);
                    }

                    // The avatar is loaded once as a bitmap and shown as the header image. It is
                    // then re-encoded as lossless PNG bytes so Glide can load it again with a blur
                    // of radius 50 and a centre crop into the background.
                    Glide.with(getActivity()).load(data.userAvatar).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            //可以得到 Bitmap 背景图
                            Drawable drawable = new BitmapDrawable(resource);
                            ivHeader.setImageDrawable(drawable);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] imageBytes = baos.toByteArray();
                            Glide.with(getActivity()).load(imageBytes)
                                    .bitmapTransform(new BlurTransformation(getActivity(),50), new CenterCrop(getActivity()))
                                    .into(image_bg);
                        }
                    });
                    if (data.isV == 1) {
                        ivIsVip.setVisibility(View.VISIBLE);
                    } else {
                        ivIsVip.setVisibility(View.GONE);
                    }
                    tvName.setText(data.userName);
                    // Verified users get the official-certification prefix before their title;
                    // other users show the title alone.
                    tvUserTitle.setText(data.isV == 1 ? "官方认证：" + data.userTitle : data.userTitle);
                    // Concatenating with an empty string turns each count into text for the label.
                    tvFollowCount.setText("" + data.followCount);
                    tvFanCount.setText("" + data.fanCount);
                    tvUserLevel.setText(data.userLevel);
                    tvUserLevelName.setText(data.userLevelName);
                    // The third tab receives gender, birthday and address, then the adapter is
                    // notified. get(2) requires the tab list to hold at least three entries.
                    if (fragmentAdapter != null) {
                        MenuBean menuBean = fragmentAdapter.menuBeanList.get(2);
                        menuBean.gender = data.gender;
                        menuBean.birthday = data.birthday;
                        menuBean.address = data.address;
                        fragmentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    //关注
    private void setFollow(boolean isFollow, String info) {
        // Applies the followed or not-followed style to the button. A non-blank info marks a
        // change the server confirmed: the fan count moves by one (for example 10 becomes 11 on
        // follow, 9 on unfollow) and info is shown as a toast. refreshData passes an empty string,
        // so loading a profile never changes the count.
        if (isFollow) {
            tvJoin.setBackgroundResource(R.drawable.comm_btn_followed);
            tvJoin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvJoin.setCompoundDrawablePadding(2);
            tvJoin.setText("已关注");
            tvJoin.setTextColor(Color.parseColor("#F1F1F1"));
        } else {
            tvJoin.setBackgroundResource(R.drawable.comm_btn_follow);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_comm_follow);
            tvJoin.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tvJoin.setCompoundDrawablePadding(2);
            tvJoin.setText("关注");
            tvJoin.setTextColor(Color.parseColor("#F54343"));
        }
        if (!StringUtils.isBlank(info)) {
            if(isFollow)userBean.fanCount += 1;
            else userBean.fanCount -=1;
            tvFanCount.setText(""+userBean.fanCount);
            ToastUtils.showShort(getActivity(), info);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // These ids come from the generated R class, while initView looks views up by name through
        // Res, so both must resolve to the same ids.
        if (id == R.id.iv_close) {
            getActivity().finish();
        } else if (id == R.id.tv_join) {
            // Nothing happens unless isLogin, given request code 200, reports a logged-in user.
            // onActivityResult reloads on that same code.
            if (Configs.isLogin(getActivity(), 200)) {
                if (userBean != null) {
                    // The current state is read back from the button text that setFollow writes,
                    // so this label must match the one set there.
                    if (tvJoin.getText().toString().equals("已关注")) {
                        // On success, the button flips to not-followed and the fan count drops by
                        // one. Any other code only shows a toast and leaves the state unchanged.
                        CommunityBiz.getInstance().cancelFollow(getActivity(), userBean.userId, 2, new OnHttpRequestListener<BaseBean>() {
                            @Override
                            public void onResult(int code, String info, BaseBean data) {
                                if (code == 200) {
                                    setFollow(false, info);
                                } else {
                                    ToastUtils.showShort(getActivity(), "取消关注失败");
                                }
                            }
                        });
                    } else {
                        // The signed-in user's stored name and photo are sent with the target id.
                        // Each is null when not stored.
                        String icon = Utils.obtainData(getActivity(), "user_photo", null);
                        String name = Utils.obtainData(getActivity(), "username", null);
                        CommunityBiz.getInstance().addFollow(getActivity(), name, icon, userBean.userId, 2, new OnHttpRequestListener<BaseBean>() {
                            @Override
                            public void onResult(int code, String info, BaseBean data) {
                                if (code == 200) {
                                    setFollow(true, info);
                                } else {
                                    ToastUtils.showShort(getActivity(), "关注失败");
                                }
                            }
                        });

                    }
                } else {
                    ToastUtils.showShort(getActivity(), "请刷新数据");
                }
            }
        }else if(id == R.id.ll_fan || id == R.id.ll_follow){
            // The fan and follow lists open only after the profile has loaded, using its userId.
            // The activity is named by a class string in this app's package, and the title tells
            // it which list to show.
            if(userBean != null){
                String title = id == R.id.ll_fan?"粉丝":"关注的人";
                Intent intent = new Intent().setClassName(getActivity().getPackageName(), "com.example.community.activity.FollowActivity");
                intent.putExtra("title",title); //粉丝 或 "关注的人"
                intent.putExtra("userId", userBean.userId);
                startActivity(intent);

            }
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 matches the request code given to isLogin on a follow click. After that returns, the
        // stored own id is re-read and the profile fetched again, so the follow button is decided
        // anew.
        if (requestCode == 200){
            meUserId = Utils.obtainData(getActivity(), "uid", null);
            refreshData();
        }
    }


}
