/*
 * Drives an IjkVideoView through an overlay of controls: play and pause, a seek bar with time
 * labels, a lock button, a full-screen toggle, and swipe gestures for seeking, volume and
 * brightness. setSurface_view must run before any playback call, because it stores the player and
 * its container and registers the player and touch listeners that every later path relies on.
 * While playing, a self-reposting runnable on the shared handler refreshes the bar and labels once
 * a second. A HIDE_PROGRESS message hides the controls five seconds after they are shown. In live
 * mode the bar spans the seconds of one day, and drags are reported as date-time strings to a
 * listener instead of seeking the player.
 */
package com.example.community.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.utils.JsonUtils;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.view.ShowChangeLayout;
import com.android.jsbcmasterapp.view.VideoGestureListener;

import java.util.Calendar;
import java.util.Locale;

import tv.danmaku.ijk.media.exo.demo.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

@SuppressLint({"NewApi", "DefaultLocale"})
public class VideoViewController extends LinearLayout {
    // Message code that the handler turns into hiding the control bar.
    private static final int HIDE_PROGRESS = 1;
    // Scroll modes kept in mScrollMode. NONE lasts until onScroll picks one. VOLUME shares the
    // value 1 with HIDE_PROGRESS, but these are compared only with mScrollMode, and HIDE_PROGRESS
    // is used only as a handler message.
    private static final int NONE = 0;
    private static final int BRIGHTNESS = 2;
    private static final int VOLUME = 1;
    private static final int FF_REW = 3;
    /**
     * 判断视频是否全屏
     */
    public static boolean fullScreen;
    // Seconds in one day (86,400). It is the live seek bar maximum, and it is multiplied by 1000
    // for live swipe seeks in milliseconds.
    public static final int MAX_DURATION = 24 * 60 * 60;//设置一个默认最大时长 ，用来计算进度条
    private boolean openDanmu = true;

    // When isLive is true and this is false, isLivePlay hides progressview.
    public boolean watch_tv_flag = false;
    // Set to the seek bar value when the user releases the bar. setProgress freezes the bar and
    // labels until playback reaches it. It is cleared by play, restart and an on-demand swipe
    // seek.
    private long seekScrollerTime = 0;   //进度条的滑动时间,不能拖动快于此时间的时间点

    // init casts the constructor context to this type, so the view must be built with an
    // AppCompatActivity, or the cast throws ClassCastException.
    private AppCompatActivity context;
    // Assigned only in setSurface_view. Most playback methods dereference it without a null check.
    private IjkVideoView surface_view;
    /**
     * 黑色背景
     */
    private View parentView;
    private ImageView image_lock, play_btn;
    /**
     * 屏幕横竖屏切换按钮
     */
    private View fullscreen_tv, progress_layout, progressbar, progressview, image_back;
    /**
     * 当前播放时间
     */
    private TextView nowtime_tv;
    /**
     * 总时长
     */
    private TextView totaltime_tv;
    /**
     * 进度条
     */
    private SeekBar mediacontroller_seekbar;
    public RelativeLayout view_instructions;
    // Chooses between day-clock seconds (live) and player milliseconds (on demand) for the bar,
    // the labels and seeking.
    private boolean isLive;
    // True between the start and end of a seek bar drag. setProgress returns early while it is
    // set, so the timer does not fight the finger.
    private boolean mDragging;
    /**
     * 改变播放进度
     */
    private boolean isChangeProgress;
    public String currentDate;
    private View loading;
    // Starts true in init and becomes true again on completion or stop(). The play button then
    // replays playUrl instead of resuming.
    private boolean isCompletion;
    // Set by the volume and brightness paths. getScrollProgress does nothing while it is true.
    private boolean isChangeVoice;
    private View currentItem;
    private VideoPlayerOnGestureListener mOnGestureListener;
    public String delay;
    // Toggled by changeScreen and cleared on completion. It is separate from the static
    // fullScreen, which only changeScreenToLandscape, changeScreenToPortrait and init write.
    public boolean isFullScreen;
    public RelativeLayout tv_discores;
    // Filled by getScreenSize. The portrait sizes in changeSize and changeVideoSize come from
    // phonewidth, so they are 0 until getScreenSize has run.
    public int phoneheight, phonewidth;
    // Index of the item being played, or -1 after a reset.
    int position = -1;
    private ShowChangeLayout show_change_layout;
    // Swipe seek positions in milliseconds. oldProgress is the baseline taken in onDown (the wall
    // clock for live), and newProgress is the target that getPlay applies.
    public int newProgress, oldProgress;
    private AudioManager mAudioManager;
    // Duration taken from the prepared player. Only dragChangeProgress reads it, and a value of 0
    // makes that method do nothing.
    private long mDuation;
    private ImageButton danmu_btn;
    private GestureDetector mGestureDetector;
    /**
     * 最大音量
     */
    private int mMaxVolume;
    /**
     * 当前亮度
     */
    private int currentLight;
    /**
     * 系统的亮度显示，默认-1
     */
    private float mBrightness = -1f;
    /**
     * 为true时不显示进度条信息
     */
    public boolean for_screen = false;
    // Locked in on the first onScroll after onDown and reset to NONE by the next onDown.
    private int mScrollMode = NONE;
    // Pixel margin by which horizontal movement must exceed vertical for a scroll to count as
    // seeking.
    private int offsetX = 1;
    // Set while a seek swipe has run. On ACTION_UP the touch listener reports onEndFF_REW once and
    // clears it.
    private boolean hasFF_REW = false;
    // False from onDown until ACTION_UP. getPlay sends a live drag time only after the finger is
    // lifted.
    public boolean is_down_end = false;

    /**
     * 当前视频的总时长
     */
    public long mDuration;
    // Last position polled by setProgress. setSeekTo returns the player to it.
    long seek_position = 0;

    // When both this and isLive are true, the seek swipe preview layout is not shown.
    public boolean isLiveVideo = false;

    // Full screen without rotating the activity: the orientation and window flags are left alone
    // and the back arrow is shown instead.
    public boolean isVerticalFull = false;

    /**
     * true为不能滑动 false可以滑动
     */
    public boolean isLock = false;
    // Kept so the play button can restart the same URL after completion.
    private String playUrl;

    private final String TAG = "gesturetestm";


    // Field initializers such as clickListener, handler and runnable run after super() and before
    // init, so they already exist when init wires up the views.
    public VideoViewController(Context context) {
        super(context);
        init(context);
    }

    public VideoViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 单击监听
     */
    private OnClickListener clickListener = new OnClickListener() {
        // Installed on parentView by setSurface_view.
        public void onClick(View v) {
            click();
        }
    };

    // While locked, a tap only flashes the lock icon, and toMiss hides it again after 5 s if still
    // locked. Otherwise, unless for_screen is set, the tap toggles the control bar. Showing it
    // starts the 5 s auto-hide, and hiding it cancels any pending hide message. The lock icon
    // appears only in full screen. The listener gets the new visibility with isTouch false.
    private void click() {
        if (isLock) {
            image_lock.setVisibility(View.VISIBLE);
            toMiss(image_lock);
        } else {
            if (!for_screen) {
                boolean isYes;
                if (progress_layout.isShown()) {
                    handler.removeMessages(HIDE_PROGRESS);
                    progress_layout.setVisibility(View.GONE);
                    image_lock.setVisibility(View.GONE);
                    isYes = false;
                } else {
                    isYes = true;
                    progress_layout.setVisibility(View.VISIBLE);
                    if (isFullScreen) {
                        image_lock.setVisibility(View.VISIBLE);
                    }
                    showHideProgressInfo();
                }

                if (onVideoClickListener != null) {
                    onVideoClickListener.onVideClick(isYes, false);
                }
            }
        }
    }

    // Converts milliseconds to mm:ss, or HH:mm:ss from one hour up. For example, 125,000 ms gives
    // "02:05" and 3,725,000 ms gives "01:02:05".
    private static String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return (hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours,
                minutes, seconds) : String.format(Locale.US, "%02d:%02d",
                minutes, seconds)).toString();
    }

    @SuppressWarnings("deprecation")
    public void init(Context context) {
        this.context = (AppCompatActivity) context;
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        isCompletion = true;
        fullScreen = false;
        View view = LayoutInflater.from(context).inflate(
                Res.getLayoutID("comm_mycontraller_layout"), null);
        addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        tv_discores = (RelativeLayout) view.findViewById(Res.getWidgetID("tv_discores"));
        image_lock = (ImageView) view.findViewById(Res.getWidgetID("image_lock"));
        show_change_layout = (ShowChangeLayout) view
                .findViewById(Res.getWidgetID("show_change_layout"));

        view_instructions = (RelativeLayout) view.findViewById(Res.getWidgetID("view_instructions"));
        progress_layout = view.findViewById(Res.getWidgetID("progress_layout"));
        progressbar = view.findViewById(Res.getWidgetID("progressbar"));
        progressview = view.findViewById(Res.getWidgetID("progressview"));
        image_back = view.findViewById(Res.getWidgetID("image_back"));
        mediacontroller_seekbar = (SeekBar) view
                .findViewById(Res.getWidgetID("mediacontroller_seekbar"));
        nowtime_tv = (TextView) view.findViewById(Res.getWidgetID("nowtime_tv"));
        totaltime_tv = (TextView) view.findViewById(Res.getWidgetID("totaltime_tv"));
        danmu_btn = (ImageButton) view.findViewById(Res.getWidgetID("danmubtn"));
        loading = view.findViewById(Res.getWidgetID("loading"));

        // Captured once here. Live drag times are built on this date, and it is compared with the
        // date at release time to detect a day change.
        currentDate = getCurrentDate();
        mediacontroller_seekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // onProgressChanged stores these, and onStopTrackingTouch reads them to learn
                    // the final value and whether the user set it.
                    boolean fromUser;
                    int progress;

                    // Records the release point as the seek hold. For live, a value at or past the
                    // current time of day on the same date sends null, meaning return to live.
                    // Otherwise it sends currentDate plus the value as HH:mm with ":00". For
                    // example, 45296 s gives currentDate + " 12:34:00".
                    public void onStopTrackingTouch(SeekBar arg0) {
                        seekScrollerTime = progress;
                        mDragging = false;
                        if (fromUser) {
                            if (isLive) {
                                String dragTime = null;
                                int time = getLiveCurrentTime();
                                if ((getCurrentDate().equals(currentDate)) && progress >= time) {
                                    dragTime = null;
                                } else {
                                    dragTime = currentDate + " " + generateTime(progress, true) + ":00";
                                }

                                if (dragScreenChangeProgressListener != null) {
                                    dragScreenChangeProgressListener.onDragScreenChangeProgress(dragTime);
                                }
                            } else {
                                long newposition = (mDuration * progress) / 1000;
                                String time = generateTime(newposition);
                                // For on-demand playback, setProgress sets the bar maximum to the
                                // duration in milliseconds, so the bar value is already a position
                                // in milliseconds and goes straight to seekTo.
                                if (mInstantSeeking) {
                                    surface_view.seekTo(progress);
                                }
                                if (onSeekChangeListener != null) {
                                    onSeekChangeListener.onSeekChange(progress);
                                }
                            }
                        }
                    }

                    public void onStartTrackingTouch(SeekBar arg0) {
                        mDragging = true;

                    }

                    // Runs for changes made by setProgress as well as by the user. It keeps the
                    // current-time label in step, as HH:mm for live seconds and mm:ss or HH:mm:ss
                    // for milliseconds.
                    public void onProgressChanged(SeekBar arg0, int progress,
                                                  boolean fromUser) {
                        this.progress = progress;
                        this.fromUser = fromUser;
                        if (isLive) {
                            nowtime_tv.setText(generateTime(progress, true));
                        } else {
                            nowtime_tv.setText(generateTime(progress));
                        }

                    }
                });

        // Dismissing the instruction overlay stores 1 under "watch_tv_instructions" through
        // Utils.saveIntData.
        view_instructions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                view_instructions.setVisibility(View.GONE);
                Utils.saveIntData(context, "watch_tv_instructions", 1);
            }
        });

        play_btn = (ImageView) view.findViewById(Res.getWidgetID("play_btn"));
        // If the player is playing, it is paused directly and the progress runnable stays posted.
        // After completion or stop, the URL is replayed from the start. Otherwise playback
        // resumes. Both start paths send the same local broadcast.
        play_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (surface_view.isPlaying()) {
                    surface_view.pause();
                    changePlayImage(true);
                } else {
                    if (isCompletion) {
                        if (rePlayListener != null) {
                            rePlayListener.rePlay();
                        }
                        play(playUrl);
                        Intent intent = new Intent("com.android.jsbcmasterapp.radiomyplay");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        surface_view.start();
                        changePlayImage(false);
                        Intent intent = new Intent("com.android.jsbcmasterapp.radiomyplay");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
        });

        fullscreen_tv = view.findViewById(Res.getWidgetID("fullscreen_tv"));
        // Clears the lock first, so the lock guard in changeScreen always lets the toggle through.
        // toMiss hides the lock icon 5 s later only if the view has been locked again by then.
        fullscreen_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isLock = false;
                image_lock.setImageResource(Res.getMipMapID(isLock ? "icon_lock" : "icon_unlock"));
                progress_layout.setVisibility(isLock ? View.GONE : View.VISIBLE);
                if (onLockClickListener != null) {
                    onLockClickListener.onLockClick(isLock);
                }
                if (!isLock) {
                    if (isVerticalFull) {
                        image_back.setVisibility(View.VISIBLE);
                    }
                    toMiss(image_lock);
                } else {
                    image_back.setVisibility(View.GONE);
                }

                changeScreen();
            }
        });

        // The back arrow is shown only in vertical-full mode, where it toggles the screen like the
        // full-screen button.
        image_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                changeScreen();
            }
        });


        // Flips the lock, swaps its icon, and hides the control bar while locked. While locked,
        // click() and the touch listener only flash this icon, and onScroll ignores swipes.
        image_lock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isLock = !isLock;
                image_lock.setImageResource(Res.getMipMapID(isLock ? "icon_lock" : "icon_unlock"));
                progress_layout.setVisibility(isLock ? View.GONE : View.VISIBLE);
                if (onLockClickListener != null) {
                    onLockClickListener.onLockClick(isLock);
                }
                if (!isLock) {
                    if (isVerticalFull) {
                        image_back.setVisibility(View.VISIBLE);
                    }
                    toMiss(image_lock);
                } else {
                    image_back.setVisibility(View.GONE);
                }
            }
        });

    }

    // Appends " 23:59:59" to a date: the given time when JsonUtils.checkStringIsNull(time) is
    // true, otherwise currentDate. Today's calendar date is used when the check on currentDate is
    // false.
    public String getDayEndtime(String time) {
        if (!JsonUtils.checkStringIsNull(time)) {//如果没传递时间
            if (!JsonUtils.checkStringIsNull(currentDate)) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                return year + "-" + changeTime(month) + "-" + changeTime(day) + "  23:59:59";
            } else {
                return currentDate + " 23:59:59";
            }
        } else {
            return time + " 23:59:59";
        }

    }

    /**
     * 格式化时间
     *
     * @param time 时间，flag为true时单位为秒，否则为毫秒
     * @param flag true/false 返回hh:mm/hh:mm:ss
     */
    private static String generateTime(long time, boolean flag) {
        // Delegates with isDay false, so seconds input gives HH:mm.
        return generateTime(time, flag, false);
    }

    // When flag is true, time is in seconds, otherwise milliseconds. isDay forces HH:mm:ss. For
    // example, 45296 s gives "12:34", or "12:34:56" with isDay; 1815 s gives "00:30". Milliseconds
    // under an hour give mm:ss unless isDay is set.
    private static String generateTime(long time, boolean flag, boolean isDay) {
        int totalSeconds = (int) (time / (flag ? 1 : 1000));
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        String str = null;
        if (hours > 0 || flag) {
            if (flag && !isDay) {
                str = String.format(Locale.US, "%02d:%02d", hours, minutes);
            } else {
                str = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
            }
        } else {
            if (!isDay) {
                str = String.format(Locale.US, "%02d:%02d", minutes, seconds);
            } else {
                str = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
            }
        }
        return str.toString();
    }

    /***
     * 获取当前日期
     */
    private String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        return year + "-" + changeTime(month) + "-" + changeTime(day);
    }

    // Shows tv_discores when true and hides it otherwise.
    public void setblockTime(boolean isNormal) {
        if (isNormal) {
            tv_discores.setVisibility(View.VISIBLE);
        } else {
            tv_discores.setVisibility(View.GONE);
        }
    }

    /**
     * 根据手指的触屏位置选择是调整音量还是亮度
     *
     * @param X 触屏位置的横坐标
     * @return 0调整音量  1调整亮度
     */
    private int changeType(float X) {
        // Splits the screen at half the application width in portrait and half its height
        // otherwise. For example, a width of 1080 puts the split at 540.
        int flag = isProtrait() ? MyApplication.width / 2 : MyApplication.height / 2;
        return X < flag ? 0 : 1;
    }

    /**
     * 调整音量
     *
     * @param isDown
     */
    private void resetVoice(boolean isDown) {
        //获取音量
        isChangeVoice = true;
        // Moves STREAM_MUSIC by one step in either direction. The value is not clamped here before
        // it goes to AudioManager.setStreamVolume.
        int currentvoice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isDown) {
            currentvoice--;
        } else {
            currentvoice++;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentvoice, 13);
    }

    /**
     * 调整亮度
     */
    private void setBrightness(int messBright) {
        isChangeVoice = true;

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        int mBright = currentLight + messBright;
        //这里传递过来currentLight加上deltaY的变化量，由于手指往上滑动deltaY是负的，但是屏幕的亮度是越来越亮的，所以需要进行处理，如果小于0，那么就让currentLight=0；大于255那么就让currentLight=255
        if (mBright < 0) {
            mBright = 0;
        } else if (mBright > 255) {
            mBright = 255;
        }
        //这里先把currentLight转成float类型，然后除以255，因为需要转成float类型，那么255也应该是float类型就需要255f。最后比较大小，如果大于1，就令lp.screenBrightness=1；如果小于0，那么就令lp.screenBrightness=0。
        float f = (float) mBright / 255f;
        if ((f - 1) > 0) {
            f = 1;
        }
        if ((f - 0) < 0) {
            f = 0;
        }
        lp.screenBrightness = f;
        //然后把设置好的lp重新设置给当前系统
        context.getWindow().setAttributes(lp);
        // Also writes the system-wide brightness setting. On recent Android versions, writing
        // Settings.System needs the WRITE_SETTINGS grant, or it throws SecurityException.
        saveBrightness(mBright);
        System.out.println("light:" + currentLight + " " + messBright + " " + f + " getScreenBrightness:" + getScreenBrightness());
    }

    // Stores the value in Settings.System and notifies observers of that setting's URI so that
    // they see the change.
    public void saveBrightness(int value) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                value);
        resolver.notifyChange(uri, null);

    }

    /**
     * 判断是竖屏
     *
     * @return
     */
    public boolean isProtrait() {
        // Reads the orientation from the resource configuration. Any value other than portrait,
        // including undefined, counts as not portrait.
        Configuration mConfiguration = context.getResources()
                .getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        return ori == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * 根据移动的位置，获取需要调整播放的进度位置
     *
     * @param motionEvent
     * @param pointer     起始横坐标
     * @param isEnd       是否执行跳转
     */
    private void getScrollProgress(MotionEvent motionEvent, float pointer, float offset, boolean isEnd) {
        // Horizontal distance from the start point. It acts only beyond 50 px and only when no
        // volume or brightness change has been flagged. For example, a finger at 400 from a start
        // of 300 moves 100 px and drags.
        int newProgress = (int) (motionEvent.getX() - pointer);
        int width = 50;
        if (Math.abs(newProgress) > width && !isChangeVoice) {
            isChangeProgress = true;
            dragChangeProgress(newProgress, isEnd);
        }
    }

    /***
     * 进行进度的调整设置
     * @param newProgress
     */
    private void dragChangeProgress(int newProgress, boolean isEnd) {
        // Applies 100 ms per pixel to the player's current position and clamps the result to
        // 0..mDuation. It seeks only when isEnd is set. For example, 10,000 ms plus 120 px gives
        // 22,000 ms. Before onPrepared sets mDuation, nothing happens.
        if (!isLive) {
            //设置进度后退
            long newPosition = mediacontroller_seekbar.getProgress();
            newPosition = getCurrentTime();
            if (0 != mDuation) {
                if (newProgress >= 0) {
                    //设置进度前进
                    newPosition = surface_view.getCurrentPosition() + 100 * newProgress;
                    if (newPosition < 0) {
                        newPosition = 0;
                    }

                    if (newPosition > mDuation) {
                        newPosition = mDuation;
                    }
                } else {
                    newPosition = surface_view.getCurrentPosition() + 100 * newProgress;
                    if (newPosition < 0) {
                        newPosition = 0;
                    }
                    if (newPosition > mDuation) {
                        newPosition = mDuation;
                    }
                }
                if (isEnd) {
                    surface_view.seekTo((int) (newPosition));
                }
            }
        }
    }

    /**
     * 获得自动调节亮度的值
     *
     * @return
     */
    public int getScreenBrightness() {
        // Returns the system brightness setting, or 0 when it cannot be read and the exception is
        // caught.
        int value = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // Each call posts to a new Handler on the calling thread's looper. Pending runs are never
    // cancelled, and each hides the view after 5 s only if the view is locked at that moment.
    private void toMiss(final View miss) {
        Handler hideHandler = new Handler();
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLock) {
                    miss.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    // While true, releasing the seek bar seeks the player directly. Nothing in this class changes
    // it.
    private boolean mInstantSeeking = true;

    /**
     * 视频首页播放视频时，不显示进度条信息
     */
    public void setProgressHide(boolean progress_hide) {
        // True hides the bar and makes click() stop toggling it. False does not show the bar
        // again.
        for_screen = progress_hide;
        if (for_screen) {
            progress_layout.setVisibility(View.GONE);
        }
    }

    public void showDanmuBtn(boolean show) {
        danmu_btn.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * 横竖屏切换监听器
     */
    public interface OnScreenChangeListener {
        void onScreenChange(boolean isFullScreeen);
    }

    /**
     * 播放进度监听器
     */
    public interface OnPlayProgressListener {
        /**
         * @param playProgress 当前播放时间，单位毫秒
         */
        void onPlayProgress(long playProgress);
    }

    /***
     * 取消回调
     *
     */
    public interface ShowHideListnener {
        void showhide();
    }

    // Called once the player is prepared, after the auto-hide is scheduled.
    public ShowHideListnener showHideListnener;


    // Does nothing while locked. Otherwise it toggles full screen.
    public void changeScreen() {
        if (!isLock) {
            // Flips the state before acting, so screenChangeListener receives the new state.
            // Leaving full screen also hides the instruction overlay and the lock icon.
            isFullScreen = !isFullScreen;
            if (isFullScreen) {
                image_lock.setVisibility(View.VISIBLE);
                changeScreenToLandscape();
                fullscreen_tv.setBackgroundResource(Res.getMipMapID("zoomout"));
            } else {
                view_instructions.setVisibility(View.GONE);
                image_lock.setVisibility(View.GONE);
                changeScreenToPortrait();
                fullscreen_tv.setBackgroundResource(Res.getMipMapID("zoomin"));
            }
            if (screenChangeListener != null) {
                screenChangeListener.onScreenChange(isFullScreen);
            }
        }
    }


    /**
     * 横竖屏切换监听器
     */
    public OnScreenChangeListener screenChangeListener;


    // Switches to portrait without changing isFullScreen and without calling screenChangeListener.
    public void resetScreen() {
        changeScreenToPortrait();
        fullscreen_tv.setBackgroundResource(Res.getMipMapID("zoomin"));
    }

    /**
     * 设置是否为直播
     *
     * @param isLive
     */
    public void isLivePlay(boolean isLive) {
        // Live mode stops the progress runnable here. start(), restart() and pauseOrStart() also
        // skip posting it for live, but onPrepared posts it whatever the mode.
        this.isLive = isLive;
        if (isLive) {
            handler.removeCallbacks(runnable);
        }
        if (isLive && !watch_tv_flag) {
            progressview.setVisibility(View.INVISIBLE);
        } else {
            progressview.setVisibility(View.VISIBLE);
        }

    }


    @SuppressLint("NewApi")
    private void changeScreenToLandscape() {
        this.fullScreen = true;
        if (!isVerticalFull) {
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            image_back.setVisibility(View.VISIBLE);
        }
        changeSize(parentView, true);
        changeVideoSize(surface_view, true);
    }

    // Resizes only after the surface has a height. The scale is the video's aspect ratio times its
    // sample aspect ratio. For example, 1280x720 gives 1.78, and a SAR of 4/3 raises it to 2.37.
    // -1 is MATCH_PARENT. In portrait, a phonewidth of 1080 gives a height of 604 (integer
    // 470/840) and a width of 1073.
    private void changeVideoSize(IjkVideoView surface_view, boolean fullscreen) {
        ViewGroup.LayoutParams Params = surface_view.getLayoutParams();
        //设置视频播放比例
        if (surface_view.mSurfaceHeight > 0) {
            float scale = ((float) surface_view.mVideoWidth) / surface_view.mVideoHeight;
            if (surface_view.mVideoSarNum > 0 && surface_view.mVideoSarDen > 0) {
                scale = scale * surface_view.mVideoSarNum / surface_view.mVideoSarDen;
            }
            if (fullscreen) {
                Params.height = -1;
                if (isVerticalFull) {
                    Params.width = MyApplication.width;
                    // The height follows the public videoHeight/videoWidth ratio that the caller
                    // sets, and it is capped at the application screen height.
                    Params.height = (int) (Params.width * (videoHeight / videoWidth));
                    if (Params.height > MyApplication.height) {
                        Params.height = MyApplication.height;
                    }
                } else {
                    Params.width = (int) (MyApplication.width * scale);
                }
            } else {
                Params.height = phonewidth * 470 / 840;
                Params.width = (int) (phonewidth * 470 / 840 * scale);
            }

        }
        surface_view.setLayoutParams(Params);
    }

    // Undoes changeScreenToLandscape: it clears the full-screen flag and requests portrait, or
    // hides the back arrow in vertical-full mode, then shrinks the container and the video.
    public void changeScreenToPortrait() {
        this.fullScreen = false;
        if (!isVerticalFull) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            image_back.setVisibility(View.GONE);
        }

        changeSize(parentView, false);
        changeVideoSize(surface_view, false);
    }

    /**
     * 播放按钮监听器
     */
    public interface OnPlayListener {
        /**
         * @param view       当前播放视图
         * @param position   播放索引
         * @param isPlaying  是否正在播放
         * @param isPlayNext 是否自动播放下一个
         */
        void onPlay(View view, int position, String isPlaying, boolean isPlayNext);
    }

    /**
     * 播放按钮点击监听
     */
    public OnPlayListener playListener;

    /**
     * 播放按钮点击监听
     */
    public interface OnPlayOpenListener {
        /**
         * @param arg1 true 为变成暂停状态 ；false 为变成播放状态
         */
        void play(boolean arg1);
    }

    /**
     * 播放按钮点击监听
     */
    public OnPlayOpenListener onPlayListener;


    public interface OnCompleteListener {
        /**
         * 完成播放
         */
        void onCompletion();
    }

    /**
     * 完成播放监听
     */
    public OnCompleteListener completeListener;

    public interface OnRePlayListener {
        /**
         * 重新播放
         */
        void rePlay();
    }

    /**
     * 重新播放监听器
     */
    public OnRePlayListener rePlayListener;

    /***
     * 视频点击回调
     *
     */
    public interface OnVideoClickListener {
        void onVideClick(boolean isShow, boolean isTouch);
    }

    /**
     * 回调
     */
    public OnVideoClickListener onVideoClickListener;

    // Normal full screen fills the parent. Vertical full is the screen width by MATCH_PARENT.
    // Portrait is phonewidth by 0.56 of it, so 1080 gives 1080x604.
    private void changeSize(View v, boolean fullscreen) {
        android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
        if (fullscreen) {
            if (isVerticalFull) {
                params.width = MyApplication.width;
                params.height = -1;
            } else {
                params.height = -1;
                params.width = -1;
            }
        } else {
            params.height = (int) (phonewidth * 0.56f);
            params.width = phonewidth;
        }
        v.setLayoutParams(params);
    }

    // The deprecated Display getters return sizes for the rotation at call time, so the results
    // depend on when this is called.
    public void getScreenSize() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        //屏幕的高度
        phoneheight = display.getHeight();
        //屏幕宽度
        phonewidth = display.getWidth();
    }

    /**
     * 本布局对应播放器的大小区域
     */
    public float videoHeight, videoWidth;//在全屏播放的时候，添加视频比例数值

    // Takes the player and its black container and wires everything that depends on them: the
    // texture renderer, the tap handler on the container, the completion, error, info and prepared
    // callbacks, and the gesture detector with long press disabled. It must run before play, start
    // or any gesture.
    public void setSurface_view(View parentView, IjkVideoView surface_view) {
        this.parentView = parentView;
        this.surface_view = surface_view;
        surface_view.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        this.parentView.setOnClickListener(clickListener);
        surface_view.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @SuppressWarnings("deprecation")
            public void onCompletion(IMediaPlayer mp) {
                // Marks the video as complete so the play button replays it. It also clears the
                // swipe positions, stops the ticking, shows the full length in the current-time
                // label, rewinds to 0, stops playback and notifies, all before leaving full
                // screen.
                isCompletion = true;
                oldProgress = 0;
                newProgress = 0;
                handler.removeCallbacks(runnable);
                //播放完成后，时间初始化
                if (nowtime_tv != null && mDuration > 0) {
                    nowtime_tv.setText(generateTime(mDuration));
                }
                progressbar.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                changePlayImage(true);
                surface_view.seekTo(0);
                surface_view.stopPlayback();
                if (completeListener != null) {
                    completeListener.onCompletion();
                }

                // The normal mode returns to portrait only when it was full screen, while
                // vertical-full mode always leaves full screen.
                boolean wasFullScreen = false;
                if (!isVerticalFull) {
                    wasFullScreen = isFullScreen;
                    if (wasFullScreen) {
                        isFullScreen = !wasFullScreen;
                        changeScreenToPortrait();
                        if (screenChangeListener != null) {
                            screenChangeListener.onScreenChange(!wasFullScreen);
                        }
                    }
                } else {
                    isFullScreen = false;
                    changeScreenToPortrait();
                    if (screenChangeListener != null) {
                        screenChangeListener.onScreenChange(false);
                    }
                }
            }
        });
        surface_view.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            public boolean onError(IMediaPlayer mp, int arg1, int arg2) {
                return false;
            }
        });
        surface_view.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int arg) {
                // Shows the spinner while buffering and hides it when buffering ends. Returning
                // false leaves the info unhandled.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressbar.setVisibility(View.VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        progressbar.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        mOnGestureListener = new VideoPlayerOnGestureListener(
                this
        );

        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);

        surface_view.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            // Hides the loaders, records the duration for drag seeking and starts the auto-hide.
            // It removes the runnable before posting it so that only one one-second chain runs. It
            // then reports play with a null view and index 0.
            public void onPrepared(IMediaPlayer mp) {
                progressbar.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                mDuation = mp.getDuration();
                showHideProgressInfo();
                if (showHideListnener != null) {
                    showHideListnener.showhide();
                }

                handler.removeCallbacks(runnable);
                handler.post(runnable);
                if (playListener != null) {
                    playListener.onPlay(null, 0, null, false);
                }
            }
        });

        surface_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs before the gesture detector, so onEndFF_REW fires on lift even if the
                // detector consumes the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    is_down_end = true;
                    if (hasFF_REW) {
                        if (mVideoGestureListener != null) {
                            mVideoGestureListener.onEndFF_REW(event);
                        }
                        hasFF_REW = false;
                    }
                }

                // If the detector reports the event handled, the fallback handling below is
                // skipped.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }

                // 处理手势结束
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        is_down_end = true;
                        endGesture();
                        if (isLock) {
                            image_lock.setVisibility(View.VISIBLE);
                            toMiss(image_lock);
                        } else if (mScrollMode == NONE) {
                            // 单击隐藏或者显示操作条 (not after a swipe)
                            if (progress_layout != null) {
                                if (progress_layout.isShown()) {
                                    progress_layout.setVisibility(View.GONE);
                                    image_lock.setVisibility(View.GONE);
                                } else {
                                    progress_layout.setVisibility(View.VISIBLE);
                                    if (isFullScreen) {
                                        image_lock.setVisibility(View.VISIBLE);
                                    }
                                    hideProgress();
                                }
                            }
                            if (onVideoClickListener != null) {
                                onVideoClickListener.onVideClick(false, true);
                            }
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * 获取当前系统时间
     */
    private String getCurrentTimeValue() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return changeTime(hour) + ":" + changeTime(minute) + ":" + changeTime(second);
    }

    // Pads single digits with a leading zero: 7 gives "07" and 12 gives "12".
    private String changeTime(int t) {
        String time = null;
        if (t < 10) {
            time = "0" + t;
        } else {
            time = String.valueOf(t);
        }
        return time;
    }


    private VideoGestureListener mVideoGestureListener;


    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        if (handler != null) {
            handler.removeMessages(HIDE_PROGRESS);
            handler.sendEmptyMessageDelayed(HIDE_PROGRESS, 5000);
        }
    }

    /**
     * 手势结束
     */
    private void endGesture() {
        if (mScrollMode == FF_REW) {
            getPlay();
        }
        mVolume = -1;
        mBrightness = -1f;
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        isChangeVoice = true;
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0) {
                mVolume = 0;
            }
        }

        // 变更声音
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        ToastUtils.showToast(context, "音量大小：" + index);

        // 设置声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    // -1 means no baseline has been read for the current gesture.
    private int mVolume = -1;

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        isChangeVoice = true;
        if (mBrightness < 0) {
            mBrightness = context.getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f)
                mBrightness = 0.50f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;

        }
        WindowManager.LayoutParams lpa = context.getWindow().getAttributes();
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        context.getWindow().setAttributes(lpa);
    }


    /**
     * 延时隐藏界面信息
     */
    private void showHideProgressInfo() {
        // Removing first means each call restarts the 5 s timer instead of adding another hide.
        handler.removeMessages(HIDE_PROGRESS);
        handler.sendEmptyMessageDelayed(HIDE_PROGRESS, 5000);
    }

    /**
     * 重置播放器
     */
    public void resetPlayer() {
        handler.removeCallbacks(runnable);
        position = -1;
        surface_view.stopPlayback();
        changePlayImage(true);
        currentItem = null;
        parentView.setVisibility(View.GONE);
        // The player returns to portrait only when it is in landscape. resetLivePlayer() never
        // changes the orientation.
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {
            changeScreenToPortrait();
        }
    }

    /**
     * 重置直播播放器
     */
    public void resetLivePlayer() {
        handler.removeCallbacks(runnable);
        position = -1;
        surface_view.stopPlayback();
        changePlayImage(true);
        currentItem = null;
        parentView.setVisibility(View.GONE);
        int orientation = context.getResources().getConfiguration().orientation;
    }

    public int max = 0;

    /**
     * 获取视频的最大时长
     *
     * @return
     */
    public int getMaxTime() {
        max = surface_view.getDuration();
        return surface_view.getDuration();
    }

    /**
     * 获取视频当前的位置
     *
     * @return
     */
    public int getCurrentTime() {
        return surface_view.getCurrentPosition();
    }

    /**
     * 设置视频进度
     */
    public void setSeekTo() {

        surface_view.seekTo((int) seek_position);
    }

    // A no-argument Handler binds to the looper of the thread that builds the view. Code 0 fills
    // mDuration from the player while it is still 0. HIDE_PROGRESS hides the bar and keeps the
    // lock icon while locked.
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (0 == mDuration) {
                        mDuration = surface_view.getDuration();
                    }
                    break;
                case HIDE_PROGRESS:
                    if (progress_layout != null) {
                        progress_layout.setVisibility(View.GONE);
                        if (!isLock) {
                            image_lock.setVisibility(View.GONE);
                        }

                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    // Refreshes the progress, then reposts itself every 1000 ms until removeCallbacks stops it.
    // Callers remove it before posting so that the chain does not double.
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            setProgress();
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * 设置进度条的上的时间
     */
    private long setProgress() {
        if (surface_view == null || mDragging) {
            return 0;
        }
        long position = surface_view.getCurrentPosition();
        seek_position = position;

        // Before playback passes the last released seek point, the bar and labels keep their
        // values. play() resets the point to 0 for each new URL, and a swipe seek or restart()
        // when it seeks.
        if (position < seekScrollerTime) {
            return seekScrollerTime;
        }
        int duration = surface_view.getDuration();
        String time = null;
        if (delay != null) {
            // When delay is set, ":00" is appended and the text is read as a time in milliseconds.
            // One second is added, and the result is formatted back and stored for the next tick.
            long delayMillis = Utils.calcTimeDiff(delay + ":00", "yyyy-MM-dd HH:mm:ss");
            delayMillis = delayMillis + 1000;//1秒刷新一次
            time = Utils.changeTimestamp2Date(String.valueOf(delayMillis), "yyyy-MM-dd HH:mm:ss");
            delay = time;
        }
        if (null != mediacontroller_seekbar) {
            if (isLive) {
                // The live bar holds seconds since midnight. For example, a delay time part of
                // "12:34:56" gives 45296. Without a delay, the wall clock is used.
                mediacontroller_seekbar.setMax(MAX_DURATION);
                if (time != null) {
                    String[] hms = time.split(" ")[1].split(":");
                    int hour = Integer.parseInt(hms[0]);
                    int min = Integer.parseInt(hms[1]);
                    int sec = Integer.parseInt(hms[2]);
                    int secondsOfDay = hour * 60 * 60 + min * 60 + sec;
                    mediacontroller_seekbar.setProgress(secondsOfDay);
                } else {
                    if (isLive) {
                        int currentTime = getLiveCurrentTime();
                        mediacontroller_seekbar.setProgress(currentTime);
                    }
                }
            } else {
                mediacontroller_seekbar.setMax(duration);
                mediacontroller_seekbar.setProgress((int) position);
                int percent = surface_view.getBufferPercentage();
                // The cast to long keeps percent times duration from overflowing int. At 100%, int
                // would overflow past 21,474,836 ms. For example, 50% of 7,200,000 ms gives
                // 3,600,000.
                mediacontroller_seekbar.setSecondaryProgress((int) ((long) percent * duration / 100));
            }
        }
        mDuration = duration;
        if (null != totaltime_tv) {
            if (isLive) {
                totaltime_tv.setText("23:59:59");
            } else {
                totaltime_tv.setText(generateTime(mDuration));
            }
        }
        if (null != nowtime_tv) {
            // Caps the label at the duration, since the player can report a position slightly past
            // the end.
            if (position > mDuration) {
                position = mDuration;
            }
            if (!TextUtils.isEmpty(time)) {
                nowtime_tv.setText(time.split(" ")[1]);
            } else {
                if (isLive) {
                    nowtime_tv.setText(getCurrentTimeValue());
                } else {
                    nowtime_tv.setText(generateTime(position));
                }

            }
        }
        if (progressListener != null) {
            progressListener.onPlayProgress(position);
        }
        return position;
    }

    /**
     * 获取当前直播时间，以秒为单位
     *
     * @return
     */
    private int getLiveCurrentTime() {
        Calendar mCalendarChina = Calendar.getInstance();
        int hour = mCalendarChina.get(Calendar.HOUR_OF_DAY);
        int min = mCalendarChina.get(Calendar.MINUTE);
        int sec = mCalendarChina.get(Calendar.SECOND);
        return hour * 60 * 60 + min * 60 + sec;
    }

    // Records the item view and index that resetPlayer later clears, then plays the URL.
    public void play(View view, int position, String videoUrl, boolean isPlayNext) {
        this.currentItem = view;
        this.position = position;
        play(videoUrl);
    }

    // Resets the seek hold for the new URL. In landscape the container is sized full screen with
    // the zoom-out icon; unlike startPlay(), the video surface is not resized here.
    public void play(String videoUrl) {
        seekScrollerTime = 0;
        this.playUrl = videoUrl;
        setVisibility(View.VISIBLE);
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        fullscreen_tv.setBackgroundResource(Res.getMipMapID(isLandscape ? "zoomout" : "zoomin"));
        changeSize(parentView, isLandscape);
        changePlayImage(false);
        parentView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        TableLayout mHudViewHolder = new TableLayout(context);
        surface_view.setHudView(mHudViewHolder);
        // Ticking does not start here. onPrepared posts the runnable once the player is ready.
        surface_view.setVideoPath(videoUrl);
        surface_view.requestFocus();
        surface_view.start();
        isCompletion = false;
    }

    // Same as play(String), but it also resizes the video surface for the current orientation, and
    // it leaves seekScrollerTime unchanged.
    public void startPlay(String videoUrl) {
        playUrl = videoUrl;
        setVisibility(View.VISIBLE);
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        fullscreen_tv.setBackgroundResource(Res.getMipMapID(isLandscape ? "zoomout" : "zoomin"));
        changeSize(parentView, isLandscape);
        changeVideoSize(surface_view, isLandscape);
        changePlayImage(false);
        parentView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        TableLayout mHudViewHolder = new TableLayout(context);
        surface_view.setHudView(mHudViewHolder);
        surface_view.setVideoPath(videoUrl);
        surface_view.requestFocus();
        surface_view.start();
        isCompletion = false;
    }


    /**
     * 开始播放
     */
    public void start() {
        changePlayImage(false);
        surface_view.start();
        isCompletion = false;
        if (!isLive) {
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        surface_view.pause();
        handler.removeCallbacks(runnable);
    }

    public void pauseAndChangePlayImage() {
        changePlayImage(true);
        pause();
    }

    /**
     * 重新播放
     *
     * @param mSeekWhenPrepared
     */
    public void restart(int mSeekWhenPrepared) {
        if (!surface_view.isPlaying()) {
            changePlayImage(false);
            seekScrollerTime = 0;
            surface_view.seekTo(mSeekWhenPrepared);
            surface_view.start();
            isCompletion = false;
            if (!isLive) {
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            }
        }

    }

    /**
     * 判断是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        // Returns false until setSurface_view has attached a player.
        if (surface_view != null) {
            return surface_view.isPlaying();
        }
        return false;
    }

    /**
     * 暂停或继续播放
     */
    public void pauseOrStart() {
        // Removing the runnable first means a resume posts a single chain, and a pause leaves the
        // ticking stopped.
        handler.removeCallbacks(runnable);
        if (surface_view.isPlaying()) {
            surface_view.pause();
            changePlayImage(true);
        } else {
            changePlayImage(false);
            surface_view.start();
            isCompletion = false;
            if (!isLive) {
                handler.post(runnable);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        isCompletion = true;
        changePlayImage(true);
        handler.removeCallbacks(runnable);
        surface_view.stopPlayback();
    }

    // true shows the play icon (paused state) and false the pause icon. The same flag goes to
    // onPlayListener.
    public void changePlayImage(boolean flag) {
        play_btn.setBackgroundResource(Res.getMipMapID(flag ? "btn_play" : "btn_pause"));
        if (onPlayListener != null) {
            onPlayListener.play(flag);
        }
    }

    /**
     * 播放进度监听器
     */
    public OnPlayProgressListener progressListener;

    public interface OnLockClickListener {
        void onLockClick(boolean isLock);
    }

    public OnLockClickListener onLockClickListener;

    public interface OnSeekChangeListener {
        void onSeekChange(int progress);
    }

    public OnSeekChangeListener onSeekChangeListener;

    /**
     * 拖动进度条之后切换视频
     */
    public interface OnDragScreenChangeProgressListener {
        void onDragScreenChangeProgress(String time);
    }

    public OnDragScreenChangeProgressListener dragScreenChangeProgressListener;

    /***
     * 打开或关闭弹幕
     *
     */
    public interface OnDanmuOpenListener {
        void onDanmuOpen(boolean isShow);
    }

    /**
     * 回调
     */
    public OnDanmuOpenListener onDanmuOpenListener;

    // Gesture callbacks read and write the outer controller's fields directly. The stored
    // controller reference is not used by these methods.
    public class VideoPlayerOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private VideoViewController controller;

        public VideoPlayerOnGestureListener(VideoViewController controller) {
            this.controller = controller;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.d(TAG, "onDown: ");
            // Each gesture starts in NONE with no pending seek, and its baseline is the play
            // position.
            oldProgress = getCurrentTime();//记录当前位置
            hasFF_REW = false;
            is_down_end = false;
            mScrollMode = NONE;
            if (mVideoGestureListener != null) {
                mVideoGestureListener.onDown(motionEvent);
            }
            // Returning true from onDown is what makes GestureDetector deliver the following
            // scroll events.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(TAG, "onScroll: e1:" + e1.getX() + "," + e1.getY());
            Log.d(TAG, "onScroll: e2:" + e2.getX() + "," + e2.getY());
            Log.d(TAG, "onScroll: X:" + distanceX + "  Y:" + distanceY);
            if (isLock) {
                return true;
            }
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getY();
            Display disp = context.getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            switch (mScrollMode) {
                case NONE:
                    Log.d(TAG, "NONE: ");
                    //判断是否是快进
                    if (Math.abs(distanceX) - Math.abs(distanceY) > offsetX) {
                        mScrollMode = FF_REW;
                        break;
                    }

                    //判断是否是滑动亮度还是声音大小
                    if (e1.getX() < getWidth() / 2) {
                        mScrollMode = BRIGHTNESS;
                    } else {
                        mScrollMode = VOLUME;
                    }
                    break;
                case VOLUME:
                    if (mVideoGestureListener != null) {
                        mVideoGestureListener.onVolumeGesture(e1, e2, distanceX, distanceY);
                    }
                    onVolumeSlide((mOldY - y) / windowHeight);
                    Log.d(TAG, "VOLUME: ");
                    break;
                case BRIGHTNESS:
                    if (mVideoGestureListener != null) {
                        mVideoGestureListener.onBrightnessGesture(e1, e2, distanceX, distanceY);
                    }
                    onBrightnessSlide((mOldY - y) / windowHeight);
                    Log.d(TAG, "BRIGHTNESS: ");
                    break;
                case FF_REW:
                    if (mVideoGestureListener != null) {
                        mVideoGestureListener.onFF_REWGesture(e1, e2, distanceX, distanceY);
                    }

                    float x = e2.getX() - e1.getX();
                    if (x > 0) {
                        show_change_layout.setImageResource(Res.getMipMapID("fast_forward"));
                        // A preview from the swipe share of this view's width. The target is
                        // computed again below from the screen size.
                        newProgress = (int) (oldProgress + ((x / (getWidth())) * getMaxTime()));
                    } else {
                        show_change_layout.setImageResource(Res.getMipMapID("fast_back"));
                        newProgress = (int) (oldProgress + ((x / (getWidth())) * getMaxTime()));
                        if (newProgress < 0) {
                            newProgress = 0;
                        }
                    }
                    if (!(isLiveVideo && isLive)) {
                        show_change_layout.show();
                    }
                    // Live seeks cover a full day in milliseconds (86,400,000) and start from the
                    // wall clock. On-demand seeks start from the play position taken in onDown.
                    int maxTime;
                    if (isLive) {
                        maxTime = MAX_DURATION * 1000;
                        oldProgress = getLiveCurrentTime() * 1000;
                    } else {
                        maxTime = getMaxTime();
                    }

                    if (isLive) {
                        if (isFullScreen) {
                            // On demand, a baseline of 60,000, a duration of 600,000 and x = 270
                            // on a 1080 screen give 210,000. For live, 108 px of 1080 adds
                            // 8,640,000 ms to the clock. Full screen divides by the application
                            // height instead of the width.
                            newProgress = (int) (oldProgress + ((x / MyApplication.height) * maxTime));
                        } else {
                            newProgress = (int) (oldProgress + ((x / MyApplication.width) * maxTime));
                        }
                        show_change_layout.setProgress(newProgress);
                    } else {
                        if (isFullScreen) {
                            newProgress = (int) (oldProgress + ((x / MyApplication.height) * maxTime));
                        } else {
                            newProgress = (int) (oldProgress + ((x / MyApplication.width) * maxTime));
                        }
                        // The on-demand preview updates only below the duration. getPlay ignores
                        // targets outside 0..duration.
                        if (newProgress < maxTime) {
                            show_change_layout.setProgress(newProgress);
                        }
                    }
                    show_change_layout.setDuration(maxTime);
                    // Lets the touch listener report onEndFF_REW when the finger lifts.
                    hasFF_REW = true;
                    Log.d(TAG, "FF_REW: ");
                    break;
            }
            return true;
        }


        @Override
        public boolean onContextClick(MotionEvent e1) {
            Log.d(TAG, "onContextClick: ");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e1) {
            Log.d(TAG, "onDoubleTap: ");
            // Double taps are only forwarded to the gesture listener, when one is set.
            if (mVideoGestureListener != null) {
                mVideoGestureListener.onDoubleTapGesture(e1);
            }
            return super.onDoubleTap(e1);
        }

        @Override
        public void onLongPress(MotionEvent e1) {
            Log.d(TAG, "onLongPress: ");
            super.onLongPress(e1);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e1) {
            Log.d(TAG, "onDoubleTapEvent: ");
            return super.onDoubleTapEvent(e1);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e1) {
            Log.d(TAG, "onSingleTapUp: ");
            return super.onSingleTapUp(e1);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "onFling: ");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onShowPress(MotionEvent e1) {
            Log.d(TAG, "onShowPress: ");
            super.onShowPress(e1);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e1) {
            // Confirmed single taps are forwarded. The bar toggling is done in the touch listener
            // on ACTION_UP.
            Log.d(TAG, "onSingleTapConfirmed: ");
            if (mVideoGestureListener != null) {
                mVideoGestureListener.onSingleTapGesture(e1);
            }
            return super.onSingleTapConfirmed(e1);
        }


    }

    /**
     * 快进后退回调
     */
    private void getPlay() {
        if (mScrollMode != NONE) {
            if (isLive) {
                int currentTime = getLiveCurrentTime();
                String dragTime = currentDate + " " + generateTime(newProgress / 1000, true) + ":00";

                if (dragScreenChangeProgressListener != null && is_down_end) {
                    dragScreenChangeProgressListener.onDragScreenChangeProgress(dragTime);
                }
            } else {
                if (newProgress < getMaxTime() && newProgress >= 0) {
                    seekScrollerTime = 0;
                    surface_view.seekTo(newProgress);
                }
            }

        }
    }
}
