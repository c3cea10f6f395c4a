/*
 * Keeps the last visible window height and compares it with the height on each layout pass. The
 * first pass only records the height. On later passes, a change larger than the threshold is
 * reported as a show or hide and becomes the new recorded height. Smaller changes are ignored and
 * leave the recorded height unchanged.
 */
package com.example.community.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of an activity's window: a drop of more than a fifth of the screen
 * is reported as the soft keyboard showing with that height, the rise back as it hiding.
 */
public class SoftKeyBoardListener {
    private final View rootView;
    /**
     * 0 means not yet measured; the first layout pass fills it in.
     */
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                // A fifth of the decor view height; on a 2000 px view the threshold is 400, so a
                // 300 px change is ignored.
                int threshold = rootView.getHeight() / 5;
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > threshold) {
                    // For example, a visible height that drops from 1900 to 1100 is an 800 px
                    // change, above 400, so keyBoardShow(800) is called.
                    int keyboard = visibleHeight - height;
                    visibleHeight = height;
                    if (listener != null) {
                        listener.keyBoardShow(keyboard);
                    }
                } else if (height - visibleHeight > threshold) {
                    int keyboard = height - visibleHeight;
                    visibleHeight = height;
                    if (listener != null) {
                        listener.keyBoardHide(keyboard);
                    }
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // Each call registers its own layout observer on the decor view; the callback is stored
        // right after registration.
        new SoftKeyBoardListener(activity).listener = listener;
    }
}
