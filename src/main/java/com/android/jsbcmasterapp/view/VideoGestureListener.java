/*
 * Callbacks for the video player's touch gestures: press, single tap and double tap. Scrolls are
 * reported as volume, brightness or seek (FF_REW) gestures, each with the start event, the current
 * event and the scroll distances, and onEndFF_REW marks the end of a seek.
 */
package com.android.jsbcmasterapp.view;

import android.view.MotionEvent;

/**
 * 视频手势回调: the player's gestures, reported by VideoViewController.
 */
public interface VideoGestureListener {
    void onDown(MotionEvent e);

    void onEndFF_REW(MotionEvent e);

    void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onFF_REWGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onSingleTapGesture(MotionEvent e);

    void onDoubleTapGesture(MotionEvent e);
}
