/*
 * Static helpers that keep no state of their own apart from the isActive flag. Every save and
 * obtain method goes through preferences(), so a string, a long and an int saved under the same
 * key share one entry and replace one another. The time methods use SimpleDateFormat and Calendar
 * with the device's default locale and time zone. The other methods convert dp to pixels, place a
 * compound drawable, set the forward screen transition, write a bitmap to a file, and show or hide
 * the soft keyboard.
 */
package com.android.jsbcmasterapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Host helpers: stored settings (the app's default preferences), times, sizes, files, keyboard.
 */
public class Utils {
    /**
     * Set by the screens when they start.
     */
    public static boolean isActive;

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveData(Context context, String key, String value) {
        // apply() changes the in-memory values at once and writes them to disk in the background,
        // so an obtain call made right after already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String obtainData(Context context, String key, String defValue) {
        // defValue comes back only when the key is absent; a key stored as a long or an int makes
        // getString throw ClassCastException.
        return preferences(context).getString(key, defValue);
    }

    public static void saveLongData(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static long obtainLongData(Context context, String key, long defValue) {
        return preferences(context).getLong(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int obtainIntData(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    /**
     * How long ago a moment (milliseconds) was: 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd HH:mm this
     * year, yyyy-MM-dd before.
     */
    public static String getTimeDisplay(long millis) {
        // A moment in the future gives a negative diff, so it reads 刚刚.
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            // Counts whole minutes, rounded down: 150000 ms ago gives 150000 / 60000 = 2, so the
            // text is 2分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Hours are used only within the same calendar day: 3 h 10 min before 15:00 gives 3小时前,
        // while 2 h before 01:00 falls through to the 昨天 check.
        if (diff < 24 * 60 * 60 * 1000L && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Year and day of year are both compared, and add() rolls the year back, so 31 December
        // still counts as yesterday on 1 January.
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The moment (milliseconds) that a date text in that pattern names; 0 when it can't be read.
     */
    public static long calcTimeDiff(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A moment given as milliseconds text, written in that pattern.
     */
    public static String changeTimestamp2Date(String millis, String pattern) {
        // millis must be a string of decimal digits; anything else makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // and adding 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Puts the drawable on one side of the text: 0 left, 1 top, 2 right, 3 bottom.
     */
    public static void setDrawable(Context context, int position, TextView textView, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // setCompoundDrawables draws with the bounds already set, so the drawable is given its
        // intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Drawable[] drawables = new Drawable[4];
        // The other three slots stay null, which clears any drawable on those sides; a position
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        drawables[position] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * The transition for a screen opened forwards.
     */
    public static void redirectTransition(Activity activity) {
        activity.overridePendingTransition(Res.getAnimID("slide_in_from_right"), Res.getAnimID("slide_out_from_left"));
    }

    /**
     * Writes the bitmap to the app's files folder dir/name; returns its path, or null on failure.
     */
    public static String createFile(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String dir, String name) {
        // Uses the app's external files folder, and falls back to the internal one when
        // getExternalFilesDir returns null.
        File folder = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest setting for lossy formats, and PNG ignores it; an
            // existing file with the same name is overwritten.
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early return when compress fails;
            // any error on close is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyBoard(Activity activity, EditText editText) {
        // requestFocus does nothing on a view that can't take focus, so both focusable flags are
        // set first.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
