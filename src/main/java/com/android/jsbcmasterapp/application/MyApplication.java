/*
 * Sets up the app once per process. It records the screen size, configures Universal Image Loader
 * and Fresco, reads settings from assets, restores the signed-in user from stored data, then
 * initialises the URLs and LitePal. Other code reads these results through the static fields and
 * getInstance(). It also holds helpers for image display options and for asking for storage
 * permission before a capture is kept.
 */
package com.android.jsbcmasterapp.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.model.home.AppVersionBean;
import com.android.jsbcmasterapp.model.user.UserInfoBean;
import com.android.jsbcmasterapp.utils.ModuleConfig;
import com.android.jsbcmasterapp.utils.Utils;
import com.example.community.Urls;
import com.example.community.util.FileUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;


/**
 * The host application: screen size, image loaders, app settings, the signed-in user.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Request code used when asking for storage permission; the answer comes back to the asking
     * activity.
     */
    private static final int REQUEST_PERMESSION = 10010;

    /**
     * Set in attachBaseContext, ahead of onCreate, so lookups through Res can already use it; set
     * again in onCreate.
     */
    private static MyApplication instance;

    /**
     * Screen size in pixels and the screen density (dpi).
     */
    public static int width, height, screenDensity;
    public static DisplayImageOptions options;
    /**
     * 1 once the user allowed playing video over mobile data.
     */
    public static int automaticallPlay = 0;
    public static AppVersionBean appVersionBean;
    /**
     * The signed-in user; null when signed out.
     */
    public static UserInfoBean userInfoBean;
    /**
     * The screen-capture consent (result data and result code), kept for later captures.
     */
    public static Intent intent;
    /**
     * Result code of the capture consent, paired with intent.
     */
    public static int result;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        screenDensity = metrics.densityDpi;

        // These options become the loader's defaults, used by displayImage calls that pass no
        // options of their own.
        options = initDisplayImageOptions(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        Fresco.initialize(this);

        readSettings();
        restoreUser();
        Urls.initUrls();
        LitePal.initialize(this);
    }

    /**
     * appVersionBean and the modules from assets/app_settings.json.
     */
    private void readSettings() {
        // If any step fails, the error is logged and startup goes on: appVersionBean stays null
        // when its object is missing, and modules read before a bad entry are kept.
        try {
            JSONObject settings = new JSONObject(FileUtil.readAssetsFile(this, "app_settings.json"));
            JSONObject version = settings.getJSONObject("appVersionBean");
            appVersionBean = new AppVersionBean();
            // optInt gives 0 for a missing key, so a missing communityShowType means the waterfall
            // layout.
            appVersionBean.communityShowType = version.optInt("communityShowType");
            appVersionBean.isShowExpression = version.optInt("isShowExpression");
            JSONArray modules = settings.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                ModuleConfig module = new ModuleConfig();
                module.name = modules.getJSONObject(i).getString("name");
                module.style = modules.getJSONObject(i).getString("style");
                // The map is keyed by name, so a later module with the same name replaces an
                // earlier one.
                ModuleConfig.modulesMap.put(module.name, module);
            }
        } catch (Exception e) {
            Log.e(TAG, "app_settings.json", e);
        }
    }

    /**
     * The user stored at sign-in, if any.
     */
    private void restoreUser() {
        // The uid marks a sign-in: a missing or empty uid leaves userInfoBean null, the signed-out
        // state.
        String uid = Utils.obtainData(this, "uid", null);
        userInfoBean = null;
        if (!TextUtils.isEmpty(uid)) {
            userInfoBean = new UserInfoBean();
            userInfoBean.userId = uid;
            userInfoBean.userName = Utils.obtainData(this, "username", null);
            userInfoBean.userPortrait = Utils.obtainData(this, "user_photo", null);
            // isV is 0 when it was never stored.
            userInfoBean.isV = Utils.obtainIntData(this, "isV", 0);
        }
    }

    public static DisplayImageOptions initDisplayImageOptions(Context context) {
        // Placeholders are plain grey ColorDrawables, lighter while loading than on failure or for
        // an empty URI; images are cached both in memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.parseColor("#EEEEEE")))
                .showImageOnFail(new ColorDrawable(Color.parseColor("#DDDDDD")))
                .showImageForEmptyUri(new ColorDrawable(Color.parseColor("#DDDDDD")))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Options for people's pictures: the default avatar while loading and on failure.
     */
    public static DisplayImageOptions initPersonDisplayImageOptions(Context context) {
        // Looked up by name through Res; a missing person_default resource gives id 0.
        int avatar = Res.getMipMapID("person_default");
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(avatar)
                .showImageOnFail(avatar)
                .showImageForEmptyUri(avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Whether the app may keep a screen capture as a file; asks for it when not.
     */
    public static boolean checkPermession(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true; // the app's own files folder needs no permission
        }
        // Below Android 10, WRITE_EXTERNAL_STORAGE is checked; a false result means a request is
        // in flight, and the caller has to try again once it is granted.
        return checkPermession(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMESSION);
    }

    /**
     * True when every permission is granted; otherwise asks for the missing ones with that
     * request code and returns false.
     */
    public static boolean checkPermession(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            // Stops at the first missing permission but requests the whole array; Android prompts
            // only for the ones not yet granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
