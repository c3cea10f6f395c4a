/*
 * Shows the full list of community topics by loading TopicMoreFragment into the shared container.
 * The fragment is held only in a local variable, and activity results are left to the base class.
 */
package com.example.community.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.utils.Utils;

//社区话题更多
public class TopicMoreActivity extends BaseCompatActivity {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are ready for the base setup.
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
            // Any failure to load, build or cast the class is only printed, and the screen stays
            // empty.
            cls = Class.forName("com.example.community.activity.fragment.TopicMoreFragment");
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
