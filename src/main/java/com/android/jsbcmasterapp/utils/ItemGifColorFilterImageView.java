/*
 * Darkens a Fresco drawee from touch events rather than drawable state. A press applies a grey
 * multiply filter, and lifting or cancelling the touch removes it.
 */
package com.android.jsbcmasterapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco view for (animated) GIF pictures in list rows; it darkens while pressed.
 */
public class ItemGifColorFilterImageView extends SimpleDraweeView {

    public ItemGifColorFilterImageView(Context context) {
        super(context);
    }

    public ItemGifColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemGifColorFilterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel change the filter. Move events leave it as is, so a finger
        // sliding off keeps the view dark until up or cancel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }
        // The event still goes to the superclass so clicks keep working; changing the filter does
        // not consume the event.
        return super.onTouchEvent(event);
    }
}
