package com.android.jsbcmasterapp.utils;

import com.android.jsbcmasterapp.view.FullVideoView;

/**
 * Keeps the one FullVideoView that is playing, with the index it was started for. Starting another
 * view stops the previous one.
 */
public class PlayerUtils {
    private static PlayerUtils instance;
    private FullVideoView current;
    private int currentPlayIndex = -1;

    public static synchronized PlayerUtils getInstance() {
        if (instance == null) {
            instance = new PlayerUtils();
        }
        return instance;
    }

    public int getCurrentPlayIndex() {
        return currentPlayIndex;
    }

    public boolean isPlaying() {
        return current != null && current.isPlaying();
    }

    /**
     * Called by FullVideoView.play: the view becomes the current player.
     */
    public void setCurrent(FullVideoView view, int index) {
        if (current != null && current != view) {
            release();
        }
        current = view;
        currentPlayIndex = index;
    }

    /**
     * Called by FullVideoView when it stops or ends by itself.
     */
    public void remove(FullVideoView view) {
        if (current == view) {
            current = null;
            currentPlayIndex = -1;
        }
    }

    /**
     * Stops the current player; its stop listener is told.
     */
    public void release() {
        FullVideoView view = current;
        current = null;
        currentPlayIndex = -1;
        if (view != null) {
            view.stop();
        }
    }
}
