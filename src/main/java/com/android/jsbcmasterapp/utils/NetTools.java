/*
 * Classifies the active network connection into four codes through one shared instance.
 * isWifiActive is a shortcut built on getNetworkState.
 */
package com.android.jsbcmasterapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetTools {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int OTHER = 2;
    public static final int MOBILE = 3;

    /**
     * The class holds no state, so one eagerly built instance is shared.
     */
    private static final NetTools instance = new NetTools();

    public static NetTools getInstance() {
        return instance;
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 another connection, 3 mobile data.
     */
    public int getNetworkState(Context context) {
        // The system service is taken from the application context rather than the caller's own
        // context.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network, or a network that is not yet connected all count
        // as NONE.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            // Any connected type other than Wi-Fi or mobile data, such as Ethernet, gives OTHER.
            default:
                return OTHER;
        }
    }

    public boolean isWifiActive(Context context) {
        return getNetworkState(context) == WIFI;
    }
}
