/*
 * Shows the follow list by adding FollowFragment to the shared container in initViews, under a
 * translucent image theme chosen before super.onCreate. Every activity result, whatever its code,
 * reaches the fragment after the base class has handled it.
 */
package com.example.community.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.base.BaseFragment;

/**
 * 关注 列表
 * */
public class FollowActivity extends BaseCompatActivity {
    private BaseFragment fragment;
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate so it is in place during the base setup.
        isImageTranslucentTheme = true;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getContentViews() {
        return Res.getLayoutID("comm_activity_social_circle");
    }
    
    @Override
    protected void initData() {
    
    }
    
    @Override
    protected void initViews() {
        changeFragment();
    }
    
    @Override
    protected void initListener() {
    
    }
    
    public void changeFragment() {
        Class<?> cls = null;
        try {
            // A class that fails to load, build or cast is only printed, leaving fragment null.
            cls = Class.forName("com.example.community.activity.fragment.FollowFragment");
            if (null != cls) {
                fragment = (BaseFragment) cls.newInstance();
                fragment.is_tab_or_slidemenu = false;
                getSupportFragmentManager().beginTransaction().add(Res.getWidgetID("home_content"), fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check skips forwarding when loading failed.
        if (fragment!=null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
