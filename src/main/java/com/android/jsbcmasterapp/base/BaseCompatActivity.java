package com.android.jsbcmasterapp.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of the app's screens. onCreate sets the layout from getContentViews(), then calls
 * initData(), initViews() and initListener(). The flags may be set before super.onCreate or in
 * getContentViews().
 */
public abstract class BaseCompatActivity extends AppCompatActivity {
    /**
     * Whether the layout keeps clear of the status bar.
     */
    protected boolean fitsSystemWindows = true;
    /**
     * Whether the layout's top picture shows through a translucent status bar.
     */
    protected boolean isImageTranslucentTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getContentViews();
        if (isImageTranslucentTheme) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(layoutId);
        ViewGroup content = findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        initData();
        initViews();
        initListener();
    }

    /**
     * Permission results of requests made through this activity also reach its pages.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode & 0xffff0000) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    protected abstract int getContentViews();

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initListener();
}
