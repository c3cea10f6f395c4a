package com.android.jsbcmasterapp.user;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.user.activity.FavouriteActivity;
import com.android.jsbcmasterapp.user.activity.LoginActivity;
import com.android.jsbcmasterapp.utils.Configs;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.bumptech.glide.Glide;

/**
 * Builds the "My" screen of UserFragment in one style: a header with the signed-in user (or a
 * sign-in prompt) and the menu of UserFragment.imgs / titles. Sign-in is asked for with request
 * code 0 from the header and 1 from a menu entry; UserFragment then calls refreshData.
 */
public abstract class MeAllAssist {
    protected UserFragment fragment;
    private ImageView ivHeader;
    private TextView tvName;
    private View circle;//消息上的小红点

    public MeAllAssist(UserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The whole screen; it may hold iv_close, which UserFragment shows when asked to.
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    /**
     * Binds the header of the inflated screen and shows the user.
     */
    protected void initHeader(View root) {
        ivHeader = (ImageView) root.findViewById(Res.getWidgetID("iv_user_header"));
        tvName = (TextView) root.findViewById(Res.getWidgetID("tv_user_name"));
        root.findViewById(Res.getWidgetID("ll_user_info")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Configs.isLogin(fragment.getActivity())) {
                    login(0);
                }
            }
        });
        refreshData();
    }

    /**
     * Inflates one menu entry into parent and wires its click.
     */
    protected View addMenuItem(LayoutInflater inflater, int layoutId, ViewGroup parent, final int index) {
        View item = inflater.inflate(layoutId, parent, false);
        ((ImageView) item.findViewById(Res.getWidgetID("iv_menu_icon"))).setImageResource(UserFragment.imgs[index]);
        ((TextView) item.findViewById(Res.getWidgetID("tv_menu_title"))).setText(UserFragment.titles[index]);
        if ("消息".equals(UserFragment.titles[index])) {
            circle = item.findViewById(Res.getWidgetID("view_circle"));
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick(UserFragment.titles[index]);
            }
        });
        parent.addView(item);
        return item;
    }

    private void onMenuClick(String title) {
        Activity activity = fragment.getActivity();
        switch (title) {
            case "收藏":
                if (Configs.isLogin(activity)) {
                    activity.startActivity(new Intent(activity, FavouriteActivity.class));
                } else {
                    login(1);
                }
                break;
            case "我的发布":
                if (Configs.isLogin(activity)) {
                    Intent intent = new Intent().setClassName(activity.getPackageName(), "com.example.community.activity.UserDetailsActivity");
                    intent.putExtra("uid", Utils.obtainData(activity, "uid", ""));
                    activity.startActivity(intent);
                } else {
                    login(1);
                }
                break;
            default:
                ToastUtils.showShort(activity, "暂未开放");
                break;
        }
    }

    private void login(int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), requestCode);
    }

    /**
     * Shows or hides the small mark on 消息.
     */
    public void showCircle(boolean isShow) {
        if (circle != null) {
            circle.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the signed-in user's name and picture, or the sign-in prompt.
     */
    public void refreshData() {
        Activity activity = fragment.getActivity();
        if (Configs.isLogin(activity)) {
            String name = MyApplication.userInfoBean != null ? MyApplication.userInfoBean.userName : Utils.obtainData(activity, "username", "");
            String photo = MyApplication.userInfoBean != null ? MyApplication.userInfoBean.userPortrait : Utils.obtainData(activity, "user_photo", "");
            tvName.setText(name);
            Glide.with(activity).load(photo)
                    .placeholder(Res.getMipMapID("icon_comm_person_default"))
                    .error(Res.getMipMapID("icon_comm_person_default"))
                    .dontAnimate()
                    .into(ivHeader);
        } else {
            tvName.setText("点击登录");
            Glide.clear(ivHeader);
            ivHeader.setImageResource(Res.getMipMapID("icon_comm_person_default"));
        }
    }
}
