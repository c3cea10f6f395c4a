/*
 * Builds the personal screen by picking a layout helper from the module's configured style and
 * letting it create the view. onCreateView settles isShowClose and moduleName, looks up the style
 * in ModuleConfig.modulesMap and stores a MeFloatAssist or MeDefaultAssist in assist.
 * onViewCreated then shows the close button and registers localReceiver, which onDestroyView
 * removes. Refresh requests from local broadcasts and from activity results all go to that same
 * assist, so it must be set before either arrives.
 */
package com.android.jsbcmasterapp.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.utils.ModuleConfig;

/**
 * Lint is silenced because the class has a constructor with a parameter; when the system
 * re-creates a fragment it uses the empty constructor, so isShowClose survives that only through
 * the arguments read in onCreateView.
 */
@SuppressLint("ValidFragment")
public class UserFragment extends BaseFragment implements View.OnClickListener {
    //消息，收藏，设置，反馈... 图标图片
    public static final Integer[] imgs = new Integer[]{
            Res.getMipMapID("icon_score_shop"),
            Res.getMipMapID("icon_watch_history"),
            Res.getMipMapID("icon_me_collect"),
            Res.getMipMapID("icon_message"),
            Res.getMipMapID("icon_shopmall"),
            Res.getMipMapID("icon_theme_skin"),
            Res.getMipMapID("icon_invite_code"),
            Res.getMipMapID("icon_order"),
            Res.getMipMapID("icon_feed_back"),
            Res.getMipMapID("icon_about"),
            Res.getMipMapID("icon_setting"),
            Res.getMipMapID("icon_open_live"),
            Res.getMipMapID("icon_my_post"),
            Res.getMipMapID("icon_me_sign")
    };

    //消息，收藏，设置，反馈...
    public static final String[] titles = new String[]{
            "积分","历史","收藏","消息","积分商城","主题皮肤","邀请码","预约","用户反馈","关于我们","设置","发起直播","我的发布","签到"
    };


    /**
     * Null until onCreateView has run.
     */
    private MeAllAssist assist;//具体实现类

    /**
     * 样式
     * 浮层样式 grid
     * 列表样式 default
     * <p>
     * 因为UserFragment有参数构造，需要有2个构造函数
     */
    public UserFragment(boolean isShowClose) {
        this.isShowClose = isShowClose;
    }

    public UserFragment() {
    }

    /**
     * 我的界面是否显示关闭按钮
     */

    public boolean isShowClose = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isNeedTopLine = false;
        // Arguments win over the constructor: if a bundle is present without the key, getBoolean
        // gives false, so new UserFragment(true) with such arguments ends up with isShowClose
        // false.
        if (this.getArguments() != null) {
            isShowClose = this.getArguments().getBoolean("isShowClose");
        }

        // A null or empty moduleName falls back to the "user" key.
        if (TextUtils.isEmpty(moduleName)) {
            moduleName = "user";//默认是我的界面
        }

        // The map must hold an entry for moduleName and its style must not be null, since
        // switching on a null String throws NullPointerException.
        style = ModuleConfig.modulesMap.get(moduleName).getStyle();
        // Only the exact value "grid" picks the floating helper; "default", any other text or a
        // different letter case goes to the list helper.
        switch (style) {
            case "grid": //浮层样式
                assist = new MeFloatAssist(this);
                break;

            default://列表样式
                assist = new MeDefaultAssist(this);
                break;

        }

        return assist.onCreateView(inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is looked up in whichever layout the helper inflated; with no iv_close there,
        // or isShowClose false, it keeps its layout visibility and gets no listener.
        View iv_close = view.findViewById(Res.getWidgetID("iv_close"));
        if (iv_close != null && isShowClose) {
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(Res.getAnimID("slide_in_from_right"), Res.getAnimID("slide_out_from_left"));
                }
            });
        }

        // Registered here and removed in onDestroyView, so a view made again registers it once.
        // Both calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
                new IntentFilter("com.android.jsbcmasterapp.localbroadcast_action"));
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView, matching the registration in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        super.onDestroyView();
    }

    BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing action reads as 0 and, like any code other than 101 or 112, is ignored;
            // for 101 a missing isShow counts as false.
            int action = intent.getIntExtra("action", 0);
            switch (action) {
                case 101:
                    if (assist != null) assist.showCircle(intent.getBooleanExtra("isShow", false));
                    break;
                case 112:
                    if (assist != null) assist.refreshData();
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results do nothing; among OK results only request codes 0 and 1 reload the
        // helper's data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
            case 1:
                assist.refreshData();
                break;
        }
    }
}
