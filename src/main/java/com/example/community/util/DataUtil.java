/*
 * Formats the current time in the default locale as fourteen digits, year down to second, with no
 * separators.
 */
package com.example.community.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期
 */
public class DataUtil {

    public static String getCurrentTime_yyyyMMddHHmmss() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }
}
