/*
 * Darkens an image view while it is pressed by applying a colour filter whenever the pressed state
 * flips, and clears the filter on release.
 */
package com.android.jsbcmasterapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens while pressed.
 */
public class ColorFilterImageView extends ImageView {

    /**
     * The last pressed state acted on; comparing against it sets or clears the filter only on a
     * real change, not on every drawable-state update.
     */
    private boolean darkened;

    public ColorFilterImageView(Context context) {
        super(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() != darkened) {
            darkened = isPressed();
            if (darkened) {
                setColorFilter(Color.parseColor("#55000000"));
            } else {
                clearColorFilter();
            }
        }
    }
}
