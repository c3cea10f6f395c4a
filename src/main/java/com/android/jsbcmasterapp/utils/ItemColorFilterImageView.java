/*
 * Applies the same press-darkening as the plain image view to a rounded image: on each
 * drawable-state change, the filter follows the pressed state.
 */
package com.android.jsbcmasterapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Rounded image for list items (avatars, badges, cards) that darkens while pressed.
 */
public class ItemColorFilterImageView extends RoundedImageView {

    /**
     * The last pressed state handled; comparing against it skips updates such as focus or
     * selection changes that leave pressed unchanged.
     */
    private boolean darkened;

    public ItemColorFilterImageView(Context context) {
        super(context);
    }

    public ItemColorFilterImageView(Context context, AttributeSet attrs) {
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
                // Passing null removes the filter, so the image returns to its normal colours.
                setColorFilter(null);
            }
        }
    }
}
