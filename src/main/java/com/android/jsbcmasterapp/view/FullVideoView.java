package com.android.jsbcmasterapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.jsbcmasterapp.utils.PlayerUtils;

import tv.danmaku.ijk.media.exo.demo.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * In-row player for feed videos and audio clips: wraps an IjkVideoView and registers itself with
 * PlayerUtils, so only one row plays at a time. The setters return the view so they can be chained
 * before play.
 */
public class FullVideoView extends FrameLayout {

    public interface OnStopListener {
        void stop();
    }

    /** Set for feed rows. */
    public boolean isCommend;
    /** Size of the video box in px; 0 = fill this view. */
    public int mVideoWidth, mVideoHeight;

    private IjkVideoView videoView;
    private ViewGroup parentViewGroup;
    private boolean isShow = true;
    private boolean showProgress = true;
    private boolean playing;
    private float leftVolume = 1f, rightVolume = 1f;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private OnStopListener stopListener;

    public FullVideoView(Context context) {
        this(context, null);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new IjkVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                ended();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                ended();
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
    }

    public FullVideoView setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
        return this;
    }

    public FullVideoView setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
        return this;
    }

    public FullVideoView setStopListener(OnStopListener l) {
        stopListener = l;
        return this;
    }

    public FullVideoView setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
        return this;
    }

    /** Whether the player's own controls are shown; feed rows pass false. */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /** Whether the player's own progress bar is shown; feed rows pass false. */
    public void setShowProgeess(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /** The container the video is shown in. */
    public void setParentViewGroup(ViewGroup parentViewGroup) {
        this.parentViewGroup = parentViewGroup;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public boolean isMute() {
        return leftVolume == 0 && rightVolume == 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Plays url (a video or an audio clip) in this view; position is the row it plays for.
     */
    public void play(String url, int position) {
        PlayerUtils.getInstance().setCurrent(this, position);
        playing = true;
        setVisibility(VISIBLE);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            LayoutParams params = (LayoutParams) videoView.getLayoutParams();
            params.width = mVideoWidth;
            params.height = mVideoHeight;
            videoView.setLayoutParams(params);
        }
        videoView.setVideoPath(url);
        videoView.start();
    }

    /**
     * Stops playing; the stop listener is told only when something was playing.
     */
    public void stop() {
        if (!playing) {
            return;
        }
        videoView.stopPlayback();
        ended();
        if (stopListener != null) {
            stopListener.stop();
        }
    }

    private void ended() {
        playing = false;
        PlayerUtils.getInstance().remove(this);
    }
}
