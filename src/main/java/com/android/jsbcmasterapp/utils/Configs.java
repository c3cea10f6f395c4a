package com.android.jsbcmasterapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Sign-in state and shared constants of the host app.
 */
public class Configs {
    public static final String[] PERMESSION_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static final String LOGIN_ACTIVITY = "com.android.jsbcmasterapp.user.activity.LoginActivity";

    /**
     * Whether a user is signed in (a stored "uid").
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(Utils.obtainData(context, "uid", null));
    }

    /**
     * Whether a user is signed in; if not, opens the sign-in screen (for result with requestCode
     * when the context is an Activity) and returns false.
     */
    public static boolean isLogin(Context context, int requestCode) {
        if (isLogin(context)) {
            return true;
        }
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return false;
    }
}
