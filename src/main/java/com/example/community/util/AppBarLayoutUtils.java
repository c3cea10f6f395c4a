/*
 * Tunes how an AppBarLayout inside a CoordinatorLayout reacts to touch. One helper lets the bar
 * itself always be dragged. The other keeps a SwipeRefreshLayout enabled only while the bar is
 * fully expanded. Both just install a listener and keep no state.
 */
package com.example.community.util;

import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;

public class AppBarLayoutUtils {

    /**
     * 设置appBarLayout拖动回弹效果
     */
    public static void debounce(AppBarLayout appBarLayout) {
        // Requires a Behavior already attached to the layout params; if getBehavior() returns
        // null, setDragCallback throws NullPointerException.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        behavior.setDragCallback(
            new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
    }

    /**
     * 滑动冲突
     */
    public static void slidingConflict(AppBarLayout appBarLayout, final SwipeRefreshLayout refreshLayout) {
        appBarLayout.addOnOffsetChangedListener(
            new AppBarLayout.BaseOnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // An offset of 0 means fully expanded. Any negative value, such as -120, means
                    // partly collapsed, so refresh is disabled and a downward swipe re-expands the
                    // bar instead of starting a refresh.
                    if (verticalOffset >= 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            });
    }
}
