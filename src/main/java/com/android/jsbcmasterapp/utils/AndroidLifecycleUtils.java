package com.android.jsbcmasterapp.utils;

import android.app.Activity;
import android.content.Context;

public class AndroidLifecycleUtils {

    /**
     * False when the context is an activity that is finishing or gone.
     */
    public static boolean canLoadImage(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
