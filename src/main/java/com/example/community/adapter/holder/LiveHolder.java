/*
 * Binds a community post whose media is a video into a list row. refreshUi fills the author and
 * footer views through RecommendUtils, sizes the video frame to a portrait or landscape box, and
 * wires taps to start playback. Playback goes through play, which registers prepared, completion,
 * stop and error listeners on the FullVideoView. Those listeners swap the cover image and play
 * button against the voice toggle, and hold a screen wake lock from prepare until completion, stop
 * or error. On mobile data, unless MyApplication.automaticallPlay is already 1, a traffic tip is
 * shown instead of playing; its continue button sets that flag app-wide and then plays.
 */
package com.example.community.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ColorFilterImageView;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.android.jsbcmasterapp.utils.NetTools;
import com.android.jsbcmasterapp.utils.PlayerUtils;
import com.android.jsbcmasterapp.utils.Utils;
import com.android.jsbcmasterapp.view.FullVideoView;
import com.example.community.R;
import com.example.community.model.CommunityListBean;
import com.example.community.util.RecommendUtils;
import com.example.community.util.ScreenUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveHolder extends BaseViewHolder {
    private ItemColorFilterImageView iv_isvip;
    private ItemColorFilterImageView roundedImageView;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvOpen;
    private TextView tvLocation;
    private TextView tvLabel;
    private TextView tvCommentCount;
    private TextView tvLikeCount;
    private RelativeLayout rlLive;
    private RelativeLayout rlTrafficTips; //流量提示
    private TextView tvKeepPlay; //继续播放
    private ColorFilterImageView iv_play; //播放按钮
    private ImageView ivVoice; //声音
    private ImageView ivImage; //视频界面
    private LinearLayout llVoice; //声音
    private FullVideoView videoview;
    // 是否有声音
    private boolean isVoide = true;
    private ViewGroup video_layout;
    private View progress_view;
    private boolean is_auto_paly; // 是否可以自动播放
    /**
     * Cleared when the delayed auto-play task runs, which keeps later binds of this holder from
     * scheduling another auto-play.
     */
    private boolean play_first = true; // 是否第一次播放
    /**
     * Non-null only while a lock acquired by initWakeLock is held; releaseWakeLock releases it and
     * resets the field to null.
     */
    public PowerManager.WakeLock mWakeLock;
    private boolean isTopic;

    /**
     * Looks up each widget by its resource name through Res.getWidgetID. It then configures the
     * video view: progress hidden and parent set to video_layout, with the play button and loading
     * view made square from the screen width.
     */
    public LiveHolder(Context context, View itemView, boolean isTopic) {
        super(context, itemView);
        this.isTopic = isTopic;
        iv_isvip = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("iv_isvip"));
        roundedImageView = (ItemColorFilterImageView) getView(itemView, Res.getWidgetID("ri_header"));
        tvName = (TextView) getView(itemView, Res.getWidgetID("tv_name"));
        tvTime = (TextView) getView(itemView, Res.getWidgetID("tv_time"));
        tvContent = (TextView) getView(itemView, Res.getWidgetID("tv_content"));
        tvOpen = (TextView) getView(itemView, Res.getWidgetID("tv_open"));
        tvLocation = (TextView) getView(itemView, Res.getWidgetID("tv_location"));
        tvLabel = (TextView) getView(itemView, Res.getWidgetID("tv_label"));
        tvCommentCount = (TextView) getView(itemView, Res.getWidgetID("tv_comment_count"));
        tvLikeCount = (TextView) getView(itemView, Res.getWidgetID("tv_like_count"));
        rlLive = (RelativeLayout) getView(itemView, Res.getWidgetID("rl_live"));
        videoview = (FullVideoView) getView(itemView, Res.getWidgetID("video_view"));
        rlTrafficTips = (RelativeLayout) getView(itemView, Res.getWidgetID("rl_traffic_tips"));
        tvKeepPlay = (TextView) getView(itemView, Res.getWidgetID("tv_keep_play"));
        iv_play = (ColorFilterImageView) getView(itemView, Res.getWidgetID("iv_play"));
        ivVoice = (ImageView) getView(itemView, Res.getWidgetID("iv_voice"));
        ivImage = (ImageView) getView(itemView, Res.getWidgetID("iv_image"));
        llVoice = (LinearLayout) getView(itemView, Res.getWidgetID("ll_video"));
        video_layout = (ViewGroup) getView(itemView, Res.getWidgetID("video_layout"));
        progress_view = getView(itemView, Res.getWidgetID("progress_view"));
        videoview.setIsShow(false);
        videoview.isCommend = true;
        videoview.setParentViewGroup(video_layout);
        setViewSize(iv_play);
        setViewSize(progress_view);
        videoview.setShowProgeess(false);
        // An empty listener still makes rlLive clickable, so a tap on the video area is consumed
        // here and does nothing.
        rlLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Makes v a square whose side is 116/750 of the screen width. Multiplying before dividing
     * keeps integer division from truncating the ratio to 0; e.g. 1080 * 116 / 750 = 167 px.
     */
    private void setViewSize( View v){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height =  params.width =  ScreenUtils.getScreenWidth(context)*116/750;
        v.setLayoutParams(params);
    }

    /**
     * Every tap listener is replaced on each bind, so the listeners always capture the current
     * bean and position of this recycled row.
     */
    @Override
    public void refreshUi(final int position, BaseBean data) {
        final CommunityListBean bean = (CommunityListBean) data;
        // a recycled row that still plays another post's video stops first
        if (PlayerUtils.getInstance().getCurrentPlayIndex() != position) {
            videoview.stop();
        }
        // Only isV == 1 shows the badge; any other value hides it, which also clears a badge left
        // by a previous bind.
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        int video_height = bean.videoHeight;
        int video_width = bean.videoWidth;
        ViewGroup.LayoutParams params = rlLive.getLayoutParams();
        // A video taller than wide gets a portrait box 0.72 of the screen width tall, narrowed by
        // the fixed ratio: with MyApplication.width 1080 that is height 777 and width (int)(777 *
        // 0.5648...) = 438. Equal or zero sizes take the landscape branch.
        if(video_height > video_width){
            params.height = (int)(MyApplication.width*0.72);
            params.width = (int)(params.height*0.5648148148148148);
            // The same box is written into the video view's mVideoHeight and mVideoWidth, so the
            // view sees the size rlLive gets.
            videoview.mVideoHeight = params.height;
            videoview.mVideoWidth = params.width;
        }else{
            // Landscape: full width minus 20 dp, and a height of (int)(1080 * 0.5623...) = 607 px
            // on a 1080-wide screen.
            params.width = MyApplication.width - Utils.dip2px(context,20);
            params.height = (int)(MyApplication.width*0.5623188405797102);
            videoview.mVideoWidth = params.width;
            videoview.mVideoHeight = params.height;
        }
        rlLive.setLayoutParams(params);
        // video_layout, set as the video view's parent in the constructor, repeats the same
        // computation so it matches rlLive exactly.
        ViewGroup.LayoutParams videoLayoutParams = video_layout.getLayoutParams();
        if(video_height > video_width){
            videoLayoutParams.height = (int)(MyApplication.width*0.72);
            videoLayoutParams.width = (int)(videoLayoutParams.height*0.5648148148148148);
        }else{
            videoLayoutParams.width = MyApplication.width - Utils.dip2px(context,20);
            videoLayoutParams.height =  (int)(MyApplication.width*0.5623188405797102);
        }
        video_layout.setLayoutParams(videoLayoutParams);
        RecommendUtils.recommendTopView(context, 5, tvOpen, tvName, tvTime, tvContent, roundedImageView, bean);
        RecommendUtils.recommendBottomView(context, isTopic, tvLocation, tvLabel, tvCommentCount, tvLikeCount, bean);
        com.example.community.util.Utils.setGlide(context, ivImage, bean.videoImageUrl);
        // Resets the voice icon, since a recycled row may still show the icon that setVoice left
        // during an earlier playback.
        ivVoice.setImageResource(R.mipmap.icon_comm_video_start_two);
        is_auto_paly = false;
        if (isVisible && NetTools.getInstance().isWifiActive(context) && position == 0 &&
                play_first) { // 第一条并且连接的是wifi
            // The task runs 500 ms later on the binding thread's looper. The network type is
            // checked again at that point, so a switch to mobile data within the delay shows the
            // traffic tip instead of playing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    play_first = false;
                    is_auto_paly = true;
                    // isVoide true makes the setVoice in onPrepared mute the video, so auto-play
                    // starts silent.
                    isVoide = true;
                    if (bean.videoUrl != null && NetTools.getInstance().getNetworkState(
                            context) == NetTools.MOBILE && MyApplication.automaticallPlay == 0) {
                        iv_play.setVisibility(View.GONE);
                        rlTrafficTips.setVisibility(View.VISIBLE);
                    } else {
                        iv_play.setVisibility(View.GONE);
                        progress_view.setVisibility(View.VISIBLE);
                        play(bean.videoUrl, position);
                        rlTrafficTips.setVisibility(View.GONE);
                    }
                }
            }, 500);

        }

        // Runs right after scheduling, so the loading view stays hidden until the delayed task or
        // a tap shows it.
        progress_view.setVisibility(View.GONE);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlay(bean,position);
            }
        });
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoPlay(bean,position);
            }
        });
        // Continue on the traffic tip sets the app-wide automaticallPlay to 1, so later starts on
        // mobile data in any LiveHolder skip the tip.
        tvKeepPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlTrafficTips.setVisibility(View.GONE);
                progress_view.setVisibility(View.VISIBLE);
                MyApplication.automaticallPlay = 1;
                play(bean.videoUrl, position);
            }
        });
        llVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is taken from the player's real mute state, so setVoice mutes a video
                // that has sound and unmutes a muted one.
                isVoide = !videoview.isMute();
                setVoice();
            }
        });
    }

    /**
     * Starts playback from a tap. With a non-null videoUrl on mobile data and automaticallPlay 0,
     * it only shows the traffic tip; a null videoUrl goes straight to play. isVoide false makes
     * onPrepared's setVoice unmute, so tapped videos play with sound.
     */
    public void autoPlay(CommunityListBean bean,final int position) {
        is_auto_paly = false;
        isVoide = false;
        if (bean.videoUrl != null && NetTools.getInstance().getNetworkState(
                context) == NetTools.MOBILE && MyApplication.automaticallPlay == 0) {
            iv_play.setVisibility(View.GONE);
            rlTrafficTips.setVisibility(View.VISIBLE);
        } else {
            iv_play.setVisibility(View.GONE);
            progress_view.setVisibility(View.VISIBLE);
            play(bean.videoUrl, position);
            rlTrafficTips.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否有声音
     */
    private void setVoice() {
        // isVoide true means mute now (volume 0, pause-style icon), and false restores volume 1.
        // The flag flips afterwards, so it always holds the opposite of what was just applied.
        if (isVoide) {
            ivVoice.setImageResource(R.mipmap.icon_comm_video_pause_two);
            videoview.setVolume(0, 0);
        } else {
            ivVoice.setImageResource(R.mipmap.icon_comm_video_start_two);
            videoview.setVolume(1, 1);
        }
        isVoide = !isVoide;
    }

    /**
     * 播放 视频
     */
    private void play(String url, int position) {
        // The chain ends with FullVideoView.play(url, position), so all four listeners are in
        // place before playback starts.
        videoview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Keeps the screen on, replaces the cover, play button and loading view with the
                // voice toggle, then applies the volume chosen by isVoide.
                initWakeLock();
                iv_play.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                ivVoice.setVisibility(View.VISIBLE);
                setVoice();
            }
        }).setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Completion and error also hide the video view itself; the stop listener leaves
                // it visible but hides the loading view instead.
                releaseWakeLock();
                ivVoice.setVisibility(View.GONE);
                videoview.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.VISIBLE);
            }
        }).setStopListener(new FullVideoView.OnStopListener() {
            @Override
            public void stop() {
                releaseWakeLock();
                ivVoice.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.VISIBLE);
            }
        }).setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                releaseWakeLock();
                ivVoice.setVisibility(View.GONE);
                videoview.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.VISIBLE);
                return false;
            }
        }).play(url, position);
    }

    /**
     * Acquires a SCREEN_BRIGHT_WAKE_LOCK with no timeout only when none is held, so repeated
     * prepares don't stack locks.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void initWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "TAG");
            mWakeLock.acquire();
        }
    }

    /**
     * Does nothing when no lock is held. Clearing the field lets the next initWakeLock acquire a
     * fresh lock.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
