// Stand-in for ijkplayer's IjkVideoView (not served by any registry): a plain player that keeps state and position, decoding nothing.
package tv.danmaku.ijk.media.exo.demo.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a notional clip: setVideoPath prepares it on the main looper (an unreadable local file
 * gives an error instead), start/pause/seekTo move a clock, and completion fires when the clock
 * reaches the duration. The duration and frame size come from the file when it is local and
 * readable, otherwise 60 s and 16:9 (or the proportion set by the caller). Nothing is decoded or drawn.
 */
public class IjkVideoView extends FrameLayout {

    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private static final int DEFAULT_DURATION = 60 * 1000;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;

    /** Height / width used to measure the view when its height is not fixed; 0 = not set. */
    public float proportion;
    public int mSurfaceWidth, mSurfaceHeight;
    public int mVideoWidth, mVideoHeight;
    public int mVideoSarNum, mVideoSarDen;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public long getDuration() {
            return IjkVideoView.this.getDuration();
        }
    };
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private int render = RENDER_SURFACE_VIEW;
    private TableLayout hudView;

    private String path;
    private int state = STATE_IDLE;
    private boolean playWhenPrepared;
    private int duration = -1;
    /** Position while not playing; while playing the position is now - startedAt. */
    private int position;
    private long startedAt;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = STATE_COMPLETED;
            playWhenPrepared = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    private final Runnable bufferingEnd = new Runnable() {
        @Override
        public void run() {
            if (onInfoListener != null) {
                onInfoListener.onInfo(player, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setRender(int render) {
        this.render = render;
    }

    public void setHudView(TableLayout tableLayout) {
        hudView = tableLayout;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setVideoPath(String path) {
        release(false);
        this.path = path;
        state = STATE_PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    private void prepare() {
        if (state != STATE_PREPARING) {
            return;
        }
        File file = localFile(path);
        if (path == null || path.trim().isEmpty() || (file != null && !file.canRead())) {
            state = STATE_ERROR;
            playWhenPrepared = false;
            if (onErrorListener != null) {
                onErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        duration = DEFAULT_DURATION;
        mVideoWidth = 1280;
        mVideoHeight = proportion > 0 ? Math.round(1280 * proportion) : 720;
        mVideoSarNum = 1;
        mVideoSarDen = 1;
        if (file != null) {
            readMetadata(file);
        }
        state = STATE_PREPARED;
        if (position > duration) {
            position = duration;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(player);
        }
        if (playWhenPrepared && state == STATE_PREPARED) {
            start();
        }
    }

    /** The file for a local path or file:// URI; null for a network address. */
    private static File localFile(String path) {
        if (path == null) {
            return null;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new File(path);
        }
        return "file".equals(scheme) ? new File(uri.getPath()) : null;
    }

    private void readMetadata(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (d != null && Integer.parseInt(d) > 0) {
                duration = Integer.parseInt(d);
            }
            if (w != null && h != null && Integer.parseInt(w) > 0 && Integer.parseInt(h) > 0) {
                mVideoWidth = Integer.parseInt(w);
                mVideoHeight = Integer.parseInt(h);
            }
        } catch (RuntimeException e) {
            // Not a media file this device can read: the notional values stay.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (state == STATE_COMPLETED) {
            position = 0;
        }
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            state = STATE_PLAYING;
            startedAt = SystemClock.uptimeMillis() - position;
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - position);
            buffering();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (state == STATE_PLAYING) {
            position = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(completion);
            handler.removeCallbacks(bufferingEnd);
        }
    }

    public void seekTo(int msec) {
        if (state == STATE_IDLE || state == STATE_ERROR) {
            return;
        }
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        if (state == STATE_PLAYING) {
            startedAt = SystemClock.uptimeMillis() - position;
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - position);
            buffering();
        }
    }

    /** A start or a seek while playing reports buffering, which ends on the next loop turn. */
    private void buffering() {
        if (onInfoListener != null) {
            onInfoListener.onInfo(player, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        handler.removeCallbacks(bufferingEnd);
        handler.post(bufferingEnd);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getDuration() {
        return isInPlaybackState() ? duration : -1;
    }

    public int getCurrentPosition() {
        if (state == STATE_PLAYING) {
            return (int) Math.min(SystemClock.uptimeMillis() - startedAt, duration);
        }
        return isInPlaybackState() ? position : 0;
    }

    public int getBufferPercentage() {
        return isInPlaybackState() ? 100 : 0;
    }

    private boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    public void stopPlayback() {
        release(true);
    }

    /** Drops the clip; with clearTargetState a later prepare does not start playing by itself. */
    public void release(boolean clearTargetState) {
        handler.removeCallbacks(completion);
        handler.removeCallbacks(bufferingEnd);
        state = STATE_IDLE;
        path = null;
        position = 0;
        duration = -1;
        if (clearTargetState) {
            playWhenPrepared = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSurfaceWidth = w;
        mSurfaceHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (proportion > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * proportion);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
