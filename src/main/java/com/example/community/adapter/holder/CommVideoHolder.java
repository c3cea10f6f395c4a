/*
 * Binds a community list row whose media is played inline: the verified badge, a duration label,
 * and header and footer text filled by RecommendUtils, plus a tap area that starts or stops
 * playback of bean.audioUrl in the embedded FullVideoView. refreshUi first stops the player when
 * the shared PlayerUtils index names another row. It then installs the click handler that calls
 * play. play registers prepared, completion, stop and error listeners before starting. The
 * prepared listener takes a screen wake lock, the other three release it, and each of them swaps
 * the play/pause icon.
 */
package com.example.community.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.base.BaseViewHolder;
import com.android.jsbcmasterapp.model.BaseBean;
import com.android.jsbcmasterapp.utils.ItemColorFilterImageView;
import com.android.jsbcmasterapp.utils.NetTools;
import com.android.jsbcmasterapp.utils.PlayerUtils;
import com.android.jsbcmasterapp.utils.ToastUtils;
import com.android.jsbcmasterapp.view.FullVideoView;
import com.example.community.R;
import com.example.community.model.CommunityListBean;
import com.example.community.util.RecommendUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频布局
 */
public class CommVideoHolder extends BaseViewHolder {

    private boolean isTopic;
    /**
     * Re-read from videoview.isPlaying() on every tap, so the flip at the end of the handler only
     * records the state that tap just set.
     */
    private boolean isPlay = false;
    private LinearLayout llVideo;
    private TextView tvAudioDuration;
    private ImageView iv_play;
    private FullVideoView videoview;
    /**
     * Non-null exactly while this holder holds the lock; initWakeLock acquires at most one, and
     * releaseWakeLock nulls it so a later prepare can acquire again.
     */
    public PowerManager.WakeLock mWakeLock;
    public ItemColorFilterImageView iv_isvip;
    private ItemColorFilterImageView roundedImageView;
    private TextView tvName, tvTime, tvContent, tvLocation, tvLabel, tvOpen, tvCommentCount, tvLikeCount;

    public CommVideoHolder(Context context, View itemView, boolean isTopic) {
        super(context, itemView);
        this.isTopic = isTopic;
        iv_isvip = getView(itemView, Res.getWidgetID("iv_isvip"));
        roundedImageView = getView(itemView, Res.getWidgetID("ri_header"));
        tvName = getView(itemView, Res.getWidgetID("tv_name"));
        tvTime = getView(itemView, Res.getWidgetID("tv_time"));
        tvContent = getView(itemView, Res.getWidgetID("tv_content"));
        tvLocation = getView(itemView, Res.getWidgetID("tv_location"));
        tvLabel = getView(itemView, Res.getWidgetID("tv_label"));
        tvOpen = getView(itemView, Res.getWidgetID("tv_open"));
        tvCommentCount = getView(itemView, Res.getWidgetID("tv_comment_count"));
        tvLikeCount = getView(itemView, Res.getWidgetID("tv_like_count"));

        videoview = getView(itemView, Res.getWidgetID("video_view"));
        llVideo = getView(itemView, Res.getWidgetID("ll_video"));
        iv_play = getView(itemView, Res.getWidgetID("iv_play"));
        tvAudioDuration = getView(itemView, Res.getWidgetID("tv_audio_duration"));

        videoview.setIsShow(false);

    }

    @Override
    public void refreshUi(final int position, BaseBean baseBean) {
        // Holders are reused across positions, so when PlayerUtils reports a different playing
        // row, the player is stopped and the icon is reset before the new bean is bound.
        if (null != videoview && PlayerUtils.getInstance().getCurrentPlayIndex() != position) {
            videoview.stop();
            iv_play.setImageResource(R.mipmap.icon_comm_video_start);
        }
        final CommunityListBean bean = (CommunityListBean) baseBean;
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        // For example, an audioDuration of 15 shows as "15s".
        tvAudioDuration.setText(bean.audioDuration + "s");
        RecommendUtils.recommendTopView(context, 5, tvOpen, tvName, tvTime, tvContent, roundedImageView, bean);
        RecommendUtils.recommendBottomView(context, isTopic, tvLocation, tvLabel, tvCommentCount, tvLikeCount, bean);

        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only a toast appears; neither the player nor isPlay changes.
                if (NetTools.getInstance().getNetworkState(context) == NetTools.NONE) {
                    ToastUtils.showShort(context, "当前无网络");
                } else {
                    isPlay = videoview.isPlaying();
                    if (!isPlay) {
                        play(bean.audioUrl, position);
                        // The pause icon is shown at once on the tap; onPrepared sets it again
                        // once playback is ready.
                        iv_play.setImageResource(R.mipmap.icon_comm_video_pause);
                    } else {
                        videoview.stop();
                        iv_play.setImageResource(R.mipmap.icon_comm_video_start);
                    }
                    isPlay = !isPlay;
                }


            }
        });
    }

    /**
     * Each setter in the chain returns the view, and all listeners are attached before play, so
     * callbacks from this start reach the current row's icon.
     */
    private void play(String audioUrl, int position) {
        videoview.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                initWakeLock();
                iv_play.setImageResource(R.mipmap.icon_comm_video_pause);
            }
        }).setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                releaseWakeLock();
                iv_play.setImageResource(R.mipmap.icon_comm_video_start);
            }
        }).setStopListener(new FullVideoView.OnStopListener() {
            @Override
            public void stop() {
                releaseWakeLock();
                iv_play.setImageResource(R.mipmap.icon_comm_video_start);
            }
        }).setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                releaseWakeLock();
                iv_play.setImageResource(R.mipmap.icon_comm_video_start);
                return false;
            }
        }).play(audioUrl, position);

    }


    /**
     * The lint check flags the plain "TAG" name, which does not follow the expected tag format.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void initWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The screen-bright lock keeps the display on during playback; acquire() has no
            // timeout, so the lock is held until releaseWakeLock runs.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
            mWakeLock.acquire();
        }
    }

    /**
     * The null check and reset make repeated calls harmless, for example completion followed by
     * stop.
     */
    public void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
