/*
 * onCreate sets the dialog_lottie layout, loads like.json into its Lottie view and starts
 * playback. A listener on the end of the animation closes the dialog, so a dialog that has been
 * shown needs no further calls.
 */
package com.android.jsbcmasterapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.android.jsbcmasterapp.Res;

/**
 * Plays the like animation once over the screen, then closes itself.
 */
public class LottieDialog extends Dialog {
    /** 1 = like. */
    public int flag;

    public LottieDialog(Context context) {
        super(context, Res.getStyleID("feed_lottie_dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.getLayoutID("dialog_lottie"));
        LottieAnimationView animationView = (LottieAnimationView) findViewById(Res.getWidgetID("lottie_view"));
        // Given a string name, the view loads the animation from the app's assets.
        animationView.setAnimation("like.json");
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog may already be closed before the animation ends, so it is dismissed
                // only while it is still showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        animationView.playAnimation();
    }
}
