/*
 * Plays one clip at a time: each start tears down the previous MediaPlayer, prepares the new one
 * in the background and begins playback once it is prepared. The one player field and the playing
 * flag are the shared state, and release clears both; stop, onDestroyed, completion and errors all
 * go through release. Only completion and errors reach the listener, through end; an explicit stop
 * or a failed setup does not notify it.
 */
package com.example.community.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one audio clip (a local path or a URL) with android.media.MediaPlayer. isPlaying is true
 * from start until stop, the end of the clip or an error; the end listener hears of the last two.
 */
public class MusicPlayerUtils {
    private MediaPlayer mediaPlayer;
    /**
     * Set before preparation starts and checked in onPrepared, so a stop that lands while the clip
     * is still preparing keeps playback from starting.
     */
    private boolean playing;
    private OnMusicEndListener onMusicEndListener;

    public interface OnMusicEndListener {
        void onStop();
    }

    public void setOnSeekListener(OnMusicEndListener onMusicEndListener) {
        this.onMusicEndListener = onMusicEndListener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start(String path) {
        release();
        mediaPlayer = new MediaPlayer();
        playing = true;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (playing) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    end();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    end();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and end runs once.
                    return true;
                }
            });
            // Preparation runs asynchronously, so start returns at once even for a URL source.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path or a player in the wrong state releases the player and clears playing,
            // without telling the listener.
            e.printStackTrace();
            release();
        }
    }

    public void stop() {
        release();
    }

    public void onDestroyed() {
        release();
        // Forgetting the listener means this object keeps no reference to its owner after it is
        // destroyed.
        onMusicEndListener = null;
    }

    private void end() {
        release();
        if (onMusicEndListener != null) {
            onMusicEndListener.onStop();
        }
    }

    private void release() {
        playing = false;
        if (mediaPlayer != null) {
            try {
                // reset is guarded because it can throw in some player states; release must still
                // run so the field can be cleared.
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
