package com.android.jsbcmasterapp.utils;

/**
 * Defaults for a shared post that has no picture or no link of its own: nothing extra is shared.
 */
public class ShareUtils {
    public static String DEFAULT_SHARE_IMG = "";
    public static String DEFAULT_SHARE_URL = "";
}
