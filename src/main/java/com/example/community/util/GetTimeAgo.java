/*
 * Turns timestamps into display strings for posts: relative labels for recent times, formatted
 * dates for older ones, and a date plus weekday. getTimeAgo and getWeek take seconds, while
 * changeTime2Date and isToday take milliseconds given as a string. Each formatting call builds a
 * new SimpleDateFormat, which uses the device's default locale and time zone.
 */
package com.example.community.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 格式化日期
 *
 */
public class GetTimeAgo {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * 格式化时间: 一分钟内显示刚刚, 一天内显示分钟前或小时前, 一年以上显示yyyy-MM-dd HH:mm, 否则显示MM-dd HH:mm
     *
     * @param time 用于格式化的时间戳,单位秒
     */
    public static String getTimeAgo(long time) {
        // Converts seconds to milliseconds so the difference with currentTimeMillis is in one
        // unit.
        time = time * 1000;
        long nowTime = System.currentTimeMillis();
        long diff = nowTime - time;// 获取时间差(单位:毫秒)
        long offsetSeconds = diff / SECOND_MILLIS;// 相差秒数
        long offsetMinutes = diff / MINUTE_MILLIS;// 相差分钟数
        long offsetHours = diff / HOUR_MILLIS;// 相差小时数
        long offsetDays = diff / DAY_MILLIS;// 相差天数
        // Months are 30-day blocks and years are 12 such months, so 400 days gives 13 months and 1
        // year.
        long offsetMonths = offsetDays / 30;// 相差月份数
        long offsetYears = offsetMonths / 12;// 相差年份数

        // Checks run from the largest unit to the smallest. Two hours back (diff 7,200,000 ms)
        // gives offsetHours 2 and "2小时前", and 45 days back gives MM-dd HH:mm. A time less than a
        // second old, or one in the future, falls through to the final MM-dd HH:mm branch.
        if (offsetYears > 0 && offsetMonths > 0 && offsetDays > 0) {
            return changeTime2Date(String.valueOf(time), "yyyy-MM-dd HH:mm");
        } else if (offsetMonths > 0) {
            return changeTime2Date(String.valueOf(time), "MM-dd HH:mm");
        } else if (offsetDays > 0) {
            return changeTime2Date(String.valueOf(time), "MM-dd HH:mm");
        } else if (offsetHours > 0) {
            return offsetHours + "小时前";
        } else if (offsetMinutes > 0) {
            return offsetMinutes + "分钟前";
        } else if (offsetSeconds > 0) {
            return "刚刚";
        } else {
            return changeTime2Date(String.valueOf(time), "MM-dd HH:mm");
        }

    }

    public static boolean isToday(String time) {
        // Expects milliseconds. Empty, "null" or "0" yields an empty string, which never equals
        // today's date, so the result is false.
        String pointTime = changeTime2Date(time, "yyyy-MM-dd");
        if (pointTime != null) {
            long nowTime = System.currentTimeMillis();
            Date date = new Date(nowTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(date);
            if (today.equals(pointTime)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 将毫秒时间戳按指定格式转为字符串
     */
    public static String changeTime2Date(String time, String pattern) {
        String formatted = "";
        // Empty, "null" and "0" produce an empty result; any other non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(time) && !"null".equals(time) && !"0".equals(time)) {
            Long millis = Long.parseLong(time); // 转换为Long类型
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            formatted = sdf.format(new Date(millis));
        }
        return formatted;
    }

    public static String getWeek(String time) {

        String pointTime = changeTime2Date(time, "yyyy-MM-dd HH:mm");

        SimpleDateFormat weekdf = new SimpleDateFormat("yyyy年MM月dd日");
        // Here time is in seconds, and multiplying by 1000L as a long avoids int overflow.
        int seconds = Integer.parseInt(time);
        String dataString = weekdf.format(new Date(seconds * 1000L));
        int week = 0;
        try {
            // Formatting and then parsing drops the time of day, so Calendar gets midnight of that
            // date.
            Date date = weekdf.parse(dataString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). If parsing failed, week stays 0
            // and pointTime keeps its earlier value.
            week = calendar.get(Calendar.DAY_OF_WEEK);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (week == 1) {
            pointTime = "星期日";
        } else if (week == 2) {
            pointTime = "星期一";
        } else if (week == 3) {
            pointTime = "星期二";
        } else if (week == 4) {
            pointTime = "星期三";
        } else if (week == 5) {
            pointTime = "星期四";
        } else if (week == 6) {
            pointTime = "星期五";
        } else if (week == 7) {
            pointTime = "星期六";
        }
        return dataString + " " + pointTime;
    }
}
