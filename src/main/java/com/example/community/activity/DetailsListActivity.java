/*
 * Shows the post list by loading DetailsListFragment into the shared container during initViews.
 * Activity results of every code, OK or not, go to that fragment before the base class sees them,
 * and nothing is forwarded when loading failed and fragment stayed null.
 */
package com.example.community.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseCompatActivity;
import com.android.jsbcmasterapp.base.BaseFragment;
import com.android.jsbcmasterapp.utils.Utils;

//帖子列表
public class DetailsListActivity extends BaseCompatActivity {
    private BaseFragment fragment;
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place during the base setup.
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
            // Loaded by name, so a missing or mismatched class is only printed and leaves the
            // screen empty.
            cls = Class.forName("com.example.community.activity.fragment.DetailsListFragment");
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
        // The fragment is called before super, so it handles the result first.
        if (fragment!=null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
