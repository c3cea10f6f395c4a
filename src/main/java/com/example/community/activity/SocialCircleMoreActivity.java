/*
 * Shows the full list of featured community items by loading SocialCircleMoreFragment into the
 * shared container. The fragment lives only in a local variable, so the activity keeps no
 * reference to it and passes it no activity results.
 */
package com.example.community.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.utils.Utils;

//社区精选更多
public class SocialCircleMoreActivity extends BaseCompatActivity {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they are in place during the base setup.
        Utils.isActive = true;
        fitsSystemWindows = false;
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
            // A class that cannot be loaded, built or cast to BaseFragment is only printed,
            // leaving the container empty.
            cls = Class.forName("com.example.community.activity.fragment.SocialCircleMoreFragment");
            if (null != cls) {
                BaseFragment fragment = (BaseFragment) cls.newInstance();
                fragment.is_tab_or_slidemenu = false;
                getSupportFragmentManager().beginTransaction().add(Res.getWidgetID("home_content"), fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
