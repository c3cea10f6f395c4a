package com.android.jsbcmasterapp;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.android.jsbcmasterapp.application.MyApplication;

/**
 * Looks resources up by name in the app's package, so the ids are the same ints as
 * com.example.community.R. Works once the Application exists.
 */
public class Res {
    private static final String PACKAGE = "com.example.community";

    public static int getLayoutID(String name) {
        return getId(name, "layout");
    }

    public static int getWidgetID(String name) {
        return getId(name, "id");
    }

    public static int getStringID(String name) {
        return getId(name, "string");
    }

    public static int getMipMapID(String name) {
        return getId(name, "mipmap");
    }

    public static int getDrawableID(String name) {
        return getId(name, "drawable");
    }

    public static int getColorID(String name) {
        return getId(name, "color");
    }

    public static int getAnimID(String name) {
        return getId(name, "anim");
    }

    public static int getStyleID(String name) {
        return getId(name, "style");
    }

    /**
     * The colour value (not the id) of the colour resource with that name.
     */
    public static int getColor(String name) {
        return ContextCompat.getColor(MyApplication.getInstance(), getColorID(name));
    }

    private static int getId(String name, String type) {
        Context context = MyApplication.getInstance();
        return context.getResources().getIdentifier(name, type, PACKAGE);
    }
}
