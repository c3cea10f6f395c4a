/*
 * Builds a seek overlay in code: a vertical, centred, translucent black box holding an icon, a
 * "position / duration" label and a horizontal bar scaled 0 to 1000. setProgress and setDuration
 * each store their value and redraw both label and bar, so they can be called in either order.
 * show makes the overlay visible and restarts a one-second hide timer. Repeated calls during a
 * swipe therefore keep it on screen until one second after the last call.
 */
package com.android.jsbcmasterapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 快进快退提示框: the overlay shown while seeking by a horizontal swipe on the player (icon,
 * target time / total time and a bar). It hides itself one second after the last show().
 */
public class ShowChangeLayout extends LinearLayout {
    /**
     * In milliseconds, as taken by postDelayed.
     */
    private static final int HIDE_DELAY = 1000;
    private ImageView imageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int progress;
    private int duration;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ShowChangeLayout(Context context) {
        super(context);
        init(context);
    }

    public ShowChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 12dp converted to pixels; at density 3 this gives 36 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.parseColor("#99000000"));

        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 1000 gives per-mille resolution, which matches the scaling in refresh.
        progressBar.setMax(1000);
        addView(progressBar, new LayoutParams((int) (120 * getResources().getDisplayMetrics().density),
                LayoutParams.WRAP_CONTENT));
        // Stays hidden until the first show call.
        setVisibility(GONE);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * @param progress 目标位置，毫秒
     */
    public void setProgress(int progress) {
        this.progress = progress;
        refresh();
    }

    /**
     * @param duration 总时长，毫秒
     */
    public void setDuration(int duration) {
        this.duration = duration;
        refresh();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Dropping the pending hide makes the one-second delay count from this call rather than
        // from an earlier one.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    private void refresh() {
        textView.setText(formatTime(progress) + " / " + formatTime(duration));
        // The long math keeps progress * 1000 from overflowing an int for positions past about
        // 2,147,483 ms. For example, 30,000 of 120,000 ms gives 250. A zero or negative duration
        // yields 0 instead of dividing by zero.
        progressBar.setProgress(duration > 0 ? (int) ((long) progress * 1000 / duration) : 0);
    }

    private static String formatTime(long ms) {
        // Negative values are clamped to 0. For example, 3,725,000 ms is 3725 s, which formats as
        // 01:02:05, and 65,000 ms formats as 01:05.
        int totalSeconds = (int) (Math.max(ms, 0) / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Locale.US keeps the digits ASCII whatever the device language.
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
