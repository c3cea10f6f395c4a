/*
 * Shows a person's detail page by loading UserDetailsFragment into the shared container with
 * is_tab_or_slidemenu set to true. onCreate sets three screen flags before super. Every activity
 * result, whatever its code, is passed to the fragment once the base class has handled it.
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

//个人详情页
public class UserDetailsActivity extends BaseCompatActivity {
    private BaseFragment fragment;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All three flags come before super.onCreate so the base setup sees them.
        Utils.isActive = true;
        fitsSystemWindows = false;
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
            // Load failures are only printed and leave fragment null.
            cls = Class.forName("com.example.community.activity.fragment.UserDetailsFragment");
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
        // Needs fragment to have been set by a successful load first.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
