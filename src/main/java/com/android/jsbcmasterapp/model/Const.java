package com.android.jsbcmasterapp.model;

public class Const {
    /**
     * Folder (under the app's files) for temporary pictures such as screen captures.
     */
    public static final String APP_TEMP = "temp";
}
