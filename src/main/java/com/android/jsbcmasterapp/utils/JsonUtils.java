package com.android.jsbcmasterapp.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON fields with a default (0, "", false) when the object or the field is missing or null.
 */
public class JsonUtils {

    private static boolean absent(JSONObject object, String key) {
        return object == null || !object.has(key) || object.isNull(key);
    }

    public static int validIntIsNull(JSONObject object, String key) throws JSONException {
        return absent(object, key) ? 0 : object.optInt(key);
    }

    public static long validLongIsNull(JSONObject object, String key) throws JSONException {
        return absent(object, key) ? 0 : object.optLong(key);
    }

    public static String validStringIsNull(JSONObject object, String key) throws JSONException {
        return absent(object, key) ? "" : object.optString(key);
    }

    public static boolean validBooleanIsNull(JSONObject object, String key) throws JSONException {
        return !absent(object, key) && object.optBoolean(key);
    }

    /**
     * True when the text has content.
     */
    public static boolean checkStringIsNull(String text) {
        return !TextUtils.isEmpty(text);
    }
}
