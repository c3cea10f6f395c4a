/*
 * Changes SwipeRefreshLayout's interception so that a drag which turns horizontal first is left to
 * the children for the rest of that gesture. The DOWN position and the isHorizontalDrag flag carry
 * over between the events of one gesture and are reset on DOWN, UP and CANCEL.
 */
package com.example.community.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 只拦截竖直方向拖动的下拉刷新, 横向滑动交给子 View (ViewPager, 横向列表)
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean isHorizontalDrag;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The distance in pixels, scaled for the screen, that a finger must move before the motion
        // counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Horizontal wins when the sideways distance passes the slop and also exceeds the
                // vertical one: with slop 16, dx 20 and dy 5 the drag is horizontal, while dx 20
                // and dy 30 is left to the refresh layout.
                if (dx > touchSlop && dx > dy) {
                    isHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalDrag = false;
                break;
        }
        // DOWN and the moves not yet judged horizontal still reach the parent, so its own tracking
        // of the gesture carries on.
        return super.onInterceptTouchEvent(ev);
    }
}
