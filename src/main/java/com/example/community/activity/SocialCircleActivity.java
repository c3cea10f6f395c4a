/*
 * Hosts SocialCircleFragment in the shared container with is_tab_or_slidemenu set to true. The
 * screen flags are set inside getContentViews instead of onCreate. Each activity result, whatever
 * its code, is handed to the fragment after the base class.
 */
package com.example.community.activity;

import android.content.Intent;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.utils.Utils;

public class SocialCircleActivity extends BaseCompatActivity {
    private BaseFragment fragment;
    
    @Override
    protected int getContentViews() {
        // The flags are set here because this class does not override onCreate.
        Utils.isActive = true;
        fitsSystemWindows = false;
        isImageTranslucentTheme = true;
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
            cls = Class.forName("com.example.community.activity.fragment.SocialCircleFragment");
            if (null != cls) {
                fragment = (BaseFragment) cls.newInstance();
                fragment.is_tab_or_slidemenu = true;
                getSupportFragmentManager().beginTransaction().add(Res.getWidgetID("home_content"), fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This needs fragment to be set, which happens only when changeFragment succeeds.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
