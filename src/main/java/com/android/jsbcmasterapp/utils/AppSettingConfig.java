package com.android.jsbcmasterapp.utils;

import com.android.jsbcmasterapp.Res;

/**
 * Colours of the app's theme.
 */
public class AppSettingConfig {

    /**
     * Text colour of unselected tabs.
     */
    public static int getTextColor() {
        return Res.getColor("setting_text_color");
    }
}
