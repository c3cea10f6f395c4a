/*
 * Shows DetailsFragment in the shared container layout with the screen kept awake. initViews sets
 * up LitePal, then loads the fragment by class name and adds it to home_content. The same fragment
 * later receives successful activity results, and the back key first leaves its full-screen mode
 * before closing the activity.
 */
package com.example.community.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.WindowManager;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.utils.Utils;
import com.example.community.activity.fragment.DetailsFragment;

import org.litepal.LitePal;

public class DetailsActivity extends BaseCompatActivity {
    private BaseFragment fragment;
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are already in place while the base class sets the
        // activity up.
        Utils.isActive = true;
        fitsSystemWindows = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
        LitePal.initialize(this);
        changeFragment();
    }
    

    
    @Override
    protected void initListener() {
    
    }
    
    public void changeFragment() {
        Class<?> cls = null;
        try {
            // Any failure here, such as a missing class, no public empty constructor or a type
            // that is not a BaseFragment, is only printed, leaving fragment null and the container
            // empty.
            cls = Class.forName("com.example.community.activity.fragment.DetailsFragment");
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded, and the fragment must be a DetailsFragment for the cast.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (fragment != null) {
            ((DetailsFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onBackPressed() {
        // While the fragment's controller is in full screen, one back press only leaves full
        // screen; the next one closes the activity.
        if (null != fragment && ((DetailsFragment) fragment).controller.isFullScreen) {
            ((DetailsFragment) fragment).controller.changeScreen();
        } else {
            super.onBackPressed();
        }
    }
}
