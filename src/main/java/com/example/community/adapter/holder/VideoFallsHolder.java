/*
 * Binds one community list item that plays an audio clip through an embedded FullVideoView, with a
 * play/pause icon and a duration label. refreshUi fills the author and text views, stops any clip
 * left playing by another position, and sets a click handler that starts or stops playback. play
 * registers the prepare, completion, stop and error listeners before starting the clip. A prepared
 * clip takes a screen-bright wake lock, and completion, stop or error release it and restore the
 * start icon, so the lock is only held while a clip is running.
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
import com.makeramen.roundedimageview.RoundedImageView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoFallsHolder extends BaseViewHolder {

    /**
     * Whether the clip plays; read from the player on each click made while a network is
     * available.
     */
    private boolean isPlay = false;
    private ImageView iv_play;
    private FullVideoView videoview;
    private TextView tvAudioDuration;
    private RoundedImageView riHeader;
    private TextView tvName, tvContent, tvOpen, tvLabel, tvLikeCount;
    private LinearLayout llVideo;
    /**
     * Null whenever no lock is held; initWakeLock and releaseWakeLock use that null check to avoid
     * taking or releasing the lock twice.
     */
    public PowerManager.WakeLock mWakeLock;
    /**
     * Passed on unchanged to RecommendUtils when the bottom views are filled.
     */
    private boolean isTopic = false;
    public ItemColorFilterImageView iv_isvip;

    public VideoFallsHolder(Context context, View itemView, boolean isTopic) {
        super(context, itemView);
        this.isTopic = isTopic;
        iv_isvip = getView(itemView, Res.getWidgetID("iv_isvip"));
        riHeader = getView(itemView, Res.getWidgetID("ri_header"));
        tvName = getView(itemView, Res.getWidgetID("tv_name"));
        tvContent = getView(itemView, Res.getWidgetID("tv_content"));
        tvLikeCount = getView(itemView, Res.getWidgetID("tv_like_count"));
        tvLabel = getView(itemView, Res.getWidgetID("tv_label"));
        tvOpen = getView(itemView, Res.getWidgetID("tv_open"));
        videoview = getView(itemView, Res.getWidgetID("video_view"));
        llVideo = getView(itemView, Res.getWidgetID("ll_video"));
        iv_play = getView(itemView, Res.getWidgetID("iv_play"));
        tvAudioDuration = (TextView) getView(itemView, Res.getWidgetID("tv_audio_duration"));
        videoview.setIsShow(false);
    }

    @Override
    public void refreshUi(final int position, final BaseBean basebean) {
        // Holders are reused across positions, so playback left over from another item is
        // stopped and the start icon restored before binding; the playing row itself plays on.
        if (videoview != null && PlayerUtils.getInstance().getCurrentPlayIndex() != position) {
            videoview.stop();
            iv_play.setImageResource(R.mipmap.icon_comm_video_start);
        }
        final CommunityListBean bean = (CommunityListBean) basebean;
        // Only an isV of exactly 1 shows the badge; any other value hides it, so a reused holder
        // never keeps a badge from an earlier item.
        if (bean.isV == 1) {
            iv_isvip.setVisibility(View.VISIBLE);
        } else {
            iv_isvip.setVisibility(View.GONE);
        }
        RecommendUtils.recommendFallsBottomView(context, 5, tvOpen, tvLabel, tvLikeCount, tvContent, tvName, riHeader,isTopic, bean);
        // The duration is shown as whole text plus "s", so an audioDuration of 12 shows "12s".
        tvAudioDuration.setText(bean.audioDuration + "s");
        // The listener is replaced on each bind, so it always captures the bean and position of
        // the item now shown rather than those of an earlier one.
        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only a toast is shown; the player and the icon stay as they are.
                if (NetTools.getInstance().getNetworkState(context) == NetTools.NONE) {
                    ToastUtils.showShort(context, "当前无网络");
                } else {
                    isPlay = videoview.isPlaying();
                    if (!isPlay) {
                        play(bean.audioUrl, position);
                        // The pause icon is set at once, before the clip is prepared; onPrepared
                        // sets it again when playback really starts.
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

    private void play(String audioUrl, final int position) {
        // The setters chain on the view, so all four listeners are in place before play starts the
        // clip and any early callback already finds them.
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
                // Returning false reports the error as not handled by this listener.
                return false;
            }
        }).play(audioUrl, position);
    }


    /*******************************************
     * 功能:申请获得系统电源锁
     *********************************************/
    @SuppressLint("InvalidWakeLockTag")
    public void initWakeLock() {
        // Repeated prepares reuse the lock already held instead of acquiring a second one.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the clip plays.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
            mWakeLock.acquire();
        }
    }

    /*******************************************
     * 功能:释放系统电源锁
     *********************************************/
    public void releaseWakeLock() {

        if (mWakeLock != null) {
            mWakeLock.release();
            // Clearing the field lets the next prepare acquire a fresh lock and makes a second
            // release call do nothing.
            mWakeLock = null;
        }
    }
}
