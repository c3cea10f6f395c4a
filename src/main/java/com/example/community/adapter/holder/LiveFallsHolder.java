/*
 * Binds a waterfall-grid cell for a video post: the cell is sized from the clip's aspect ratio,
 * shows a cover image, and plays the clip inline in FullVideoView with a mute toggle and a
 * mobile-data prompt. refreshUi stops playback that belongs to another row, sizes rlLive and
 * rlTrafficTips, and fills text via RecommendUtils. When isVisible is set and this is row 0 on
 * Wi-Fi, it schedules one autoplay after 500 ms. Taps on the cover or play icon go through
 * autoPlay, which either shows the traffic tip (mobile data while MyApplication.automaticallPlay
 * is 0) or starts play. The listeners in play swap the cover and controls for the video on
 * prepare, swap them back on completion, stop or error, and hold a screen wake lock in between.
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
import com.example.community.util.SizeUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.android.utils.StringUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 直播布局（兼容首页布局，只处理高度）
 * 兼容视频布局（兼容首页布局，只处理高度）
 */
public class LiveFallsHolder extends BaseViewHolder {
    /**
     * The mute request that setVoice consumes on each prepare: true mutes and false plays with
     * sound, after which setVoice inverts it. Autoplay sets it true and a user tap sets it false.
     */
    private boolean isVoide = true;
    private boolean isTopic = false;
    /**
     * Limits autoplay to once per holder; it is cleared only inside the delayed runnable, so
     * refreshUi calls within those 500 ms can each schedule one.
     */
    private boolean play_first = true;
    private RelativeLayout rlLive, rlTrafficTips;
    private RoundedImageView riHeader;
    private ImageView ivVoice, ivImage;
    private TextView tvName, tvContent, tvKeepPlay, tvLikeCount, tvLocation, tvLabel, tvOpen;
    private ColorFilterImageView iv_play;
    private FullVideoView videoview;
    private boolean is_auto_paly;
    /**
     * Non-null exactly while held; paired with initWakeLock and releaseWakeLock below.
     */
    public PowerManager.WakeLock mWakeLock;
    private LinearLayout llLocation, llVoice;
    private ViewGroup video_layout;
    private View progress_view;
    private ItemColorFilterImageView iv_isvip;

    public LiveFallsHolder(Context context, View itemView, boolean isTopic) {
        super(context, itemView);
        this.isTopic = isTopic;
        iv_isvip = getView(itemView, Res.getWidgetID("iv_isvip"));
        riHeader = getView(itemView, Res.getWidgetID("ri_header"));
        tvName = getView(itemView, Res.getWidgetID("tv_name"));
        tvContent = getView(itemView, Res.getWidgetID("tv_content"));
        tvLikeCount = getView(itemView, Res.getWidgetID("tv_like_count"));
        llLocation = getView(itemView, Res.getWidgetID("ll_location"));
        tvLocation = getView(itemView, Res.getWidgetID("tv_location"));
        tvLabel = getView(itemView, Res.getWidgetID("tv_label"));
        tvOpen = getView(itemView, Res.getWidgetID("tv_open"));
        rlLive = getView(itemView, Res.getWidgetID("rl_live"));
        videoview = getView(itemView, Res.getWidgetID("video_view"));
        rlTrafficTips = getView(itemView, Res.getWidgetID("rl_traffic_tips"));
        tvKeepPlay = getView(itemView, Res.getWidgetID("tv_keep_play"));
        iv_play = getView(itemView, Res.getWidgetID("iv_play"));
        ivVoice = getView(itemView, Res.getWidgetID("iv_voice"));
        ivImage = getView(itemView, Res.getWidgetID("iv_image"));
        llVoice = getView(itemView, Res.getWidgetID("ll_video"));
        video_layout = getView(itemView, Res.getWidgetID("video_layout"));
        progress_view = getView(itemView, Res.getWidgetID("progress_view"));
        videoview.setIsShow(false);
        videoview.isCommend = true;
        videoview.setParentViewGroup(video_layout);
        // Makes the play icon and spinner square, each 71/750 of the screen width.
        setViewSize(iv_play);
        setViewSize(progress_view);
        videoview.setShowProgeess(false);
        // 拦截点击，不做处理
        rlLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }

    /**
     * 动态设置layout的高度及视频宽高
     */
    public void setLayoutSize(View view, int videoWidth, int videoHeight, FullVideoView video) {

        // 获取view的布局
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // If the view has no layout params yet, nothing changes, including the video's stored
        // size.
        if (lp != null) {
            int width = ScreenUtils.getScreenWidth(context);
            if (videoWidth != 0 && videoHeight != 0) {
                // The double cast avoids integer division of height by width. For example, with
                // MyApplication.width 1080 and 30dp = 90px, the column is 495; a 720x1280 clip
                // then gives 1280/720*495 = 880.
                lp.height = (int) ((double) videoHeight / videoWidth * ((MyApplication.width - Utils.dip2px(context, 30)) / 2));
            } else {
                // Used when either dimension is 0. For example, with a 1080 screen and 40dp =
                // 120px, the height is (960/2)*241/335 = 345.
                lp.height = ((width - SizeUtils.dip2px(context, 40)) / 2) * 241 / 335;
            }
            // The video's target size is the column width and the computed height; both callers
            // pass the same inputs, so the values agree.
            video.mVideoWidth = (MyApplication.width - Utils.dip2px(context, 30)) / 2;
            video.mVideoHeight = lp.height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * 设置view大小
     */
    private void setViewSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // For example, a 1080 px wide screen gives 1080*71/750 = 102 px.
        layoutParams.width = layoutParams.height = screenWidth * 71 / 750;
        view.setLayoutParams(layoutParams);

    }

    @Override
    public void refreshUi(final int position, BaseBean baseBean) {
        if (videoview != null && PlayerUtils.getInstance().getCurrentPlayIndex() != position) {
            videoview.stop();
        }
        final CommunityListBean bean = (CommunityListBean) baseBean;
        int videoWidth = bean.videoWidth;
        int videoHeight = bean.videoHeight;
        // Both layers get the same height, so the traffic tip covers exactly the video area.
        setLayoutSize(rlLive, videoWidth, videoHeight, videoview);
        setLayoutSize(rlTrafficTips, videoWidth, videoHeight, videoview);
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        RecommendUtils.recommendFallsBottomView(context, 5, tvOpen, tvLabel, tvLikeCount, tvContent, tvName, riHeader, isTopic, bean);
        com.example.community.util.Utils.setGlide(context, ivImage, bean.videoImageUrl);
        // Resets the mute icon, which a reused holder may still show from an earlier row.
        ivVoice.setImageResource(R.mipmap.icon_comm_video_start_two);
        is_auto_paly = false;
        if (isVisible && position == 0) {
            if (NetTools.getInstance().isWifiActive(context) && play_first) {
                // new Handler() posts to the Looper of the thread running refreshUi.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        play_first = false;
                        is_auto_paly = true;
                        isVoide = true;
                        // The network is read again after the delay, so a switch to mobile data
                        // with automaticallPlay 0 shows the tip instead of playing.
                        if (bean.videoUrl != null && NetTools.getInstance().getNetworkState(context) == NetTools.MOBILE && MyApplication.automaticallPlay == 0) {
                            iv_play.setVisibility(View.GONE);
                            rlTrafficTips.setVisibility(View.VISIBLE);
                        } else {
                            iv_play.setVisibility(View.GONE);
                            // isVoide is true here, so the setVoice call in onPrepared starts this
                            // autoplay muted.
                            play(bean.videoUrl, position, bean.position);
                            rlTrafficTips.setVisibility(View.GONE);
                        }
                    }
                }, 500);
            }
        }
        // The location row shows only for a non-blank position; the listeners in play apply the
        // same rule when they restore it.
        if (StringUtils.isBlank(bean.position)) {
            llLocation.setVisibility(View.GONE);
        } else {
            llLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(bean.position);
        }
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlay(bean, position);
            }
        });
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlay(bean, position);
            }
        });
        tvKeepPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_view.setVisibility(View.VISIBLE);
                play(bean.videoUrl, position, bean.position);
                rlTrafficTips.setVisibility(View.GONE);
                // A static application-wide flag, so later autoPlay calls and autoplays in any
                // cell skip the traffic tip.
                MyApplication.automaticallPlay = 1;
            }
        });
        llVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Derived from the player: if it is muted, isVoide becomes false and setVoice
                // unmutes; if not, it becomes true and setVoice mutes.
                isVoide = !videoview.isMute();
                setVoice();
            }
        });
    }

    /**
     * Clearing isVoide means a playback started by a tap unmutes when the player is prepared.
     */
    public void autoPlay(CommunityListBean bean, int position) {
        is_auto_paly = false;
        isVoide = false;
        if (bean.videoUrl != null && NetTools.getInstance().getNetworkState(context) == NetTools.MOBILE && MyApplication.automaticallPlay == 0) {
            iv_play.setVisibility(View.GONE);
            rlTrafficTips.setVisibility(View.VISIBLE);
        } else {
            iv_play.setVisibility(View.GONE);
            progress_view.setVisibility(View.VISIBLE);
            play(bean.videoUrl, position, bean.position);
            rlTrafficTips.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the isVoide request and then inverts it; callers set isVoide again before each use.
     */
    private void setVoice() {
        if (isVoide) {
            ivVoice.setImageResource(R.mipmap.icon_comm_video_pause_two);
            videoview.setVolume(0f, 0f);
        } else {
            ivVoice.setImageResource(R.mipmap.icon_comm_video_start_two);
            videoview.setVolume(1f, 1f);
        }
        isVoide = !isVoide;
    }

    /**
     * location is captured so the completion, stop and error callbacks can decide whether to
     * restore the location row.
     */
    private void play(String videoUrl, int position, final String location) {
        videoview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                initWakeLock();
                iv_play.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                llLocation.setVisibility(View.GONE);
                ivVoice.setVisibility(View.VISIBLE);
                // Applies the mute choice made by the caller: autoplay prepares muted, and a tap
                // prepares with sound.
                setVoice();
            }
        }).setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                releaseWakeLock();
                ivVoice.setVisibility(View.GONE);
                // Completion also hides the video surface so the cover image shows again.
                videoview.setVisibility(View.GONE);
                if (!StringUtils.isBlank(location)) {
                    llLocation.setVisibility(View.VISIBLE);
                }
                iv_play.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.VISIBLE);
            }
        }).setStopListener(new FullVideoView.OnStopListener() {

            @Override
            public void stop() {
                releaseWakeLock();
                ivVoice.setVisibility(View.GONE);
                // The spinner shown by autoPlay or "keep play" is otherwise cleared only in
                // onPrepared, so a stop before prepare hides it here.
                progress_view.setVisibility(View.GONE);
                if (!StringUtils.isBlank(location)) {
                    llLocation.setVisibility(View.VISIBLE);
                }
                iv_play.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.VISIBLE);
            }
        }).setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                releaseWakeLock();
                ivVoice.setVisibility(View.GONE);
                videoview.setVisibility(View.GONE);
                if (!StringUtils.isBlank(location)) {
                    llLocation.setVisibility(View.VISIBLE);
                }
                iv_play.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.VISIBLE);
                // Error handling hides the video surface and restores the cover, the same as
                // completion.
                return false;

            }
        }).play(videoUrl, position);


    }


    /**
     * The lint check flags the plain "TAG" name; SCREEN_BRIGHT_WAKE_LOCK keeps the display on
     * until releaseWakeLock.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void initWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
            mWakeLock.acquire();
        }
    }

    /**
     * Safe to call repeatedly: after the first release, the null check makes later calls do
     * nothing.
     */
    public void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
