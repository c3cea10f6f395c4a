package com.example.community.feed;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.user.activity.LoginActivity;
import com.android.jsbcmasterapp.utils.PlayerUtils;
import com.android.jsbcmasterapp.view.FullVideoView;
import com.example.community.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the feed rows rest on: paging, the waterfall cards, likes, sharing and deleting, pictures, play. */
public class FeedRulesTest extends FeedTest {

    /** Each load-more asks for the rows after the last one shown: every post once, newest first. */
    @Test
    public void loadMoreContinuesAfterTheLastRowsOrderIndex() {
        MainActivity activity = startHome();
        RecyclerView list = list(activity);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 60 && seen.size() < 25; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView text = list.getChildAt(c).findViewById(R.id.tv_content);
                if (text != null && !seen.contains(text.getText().toString())) {
                    seen.add(text.getText().toString());
                }
            }
            swipeUp(list, 250);
        }
        List<String> expected = new ArrayList<>();
        for (Store.Post p : server.store().posts()) {
            expected.add(p.content);
        }
        assertEquals(expected, seen);
    }

    /** Waterfall mode (communityShowType other than 1) gives each media type its card, unknown ones the text card. */
    @Test
    public void waterfallModeShowsTheFallsCardOfEachMediaType() {
        MyApplication.appVersionBean.communityShowType = 2;
        server.store().post(21).mediaType = 9;
        MainActivity activity = startHome();
        RecyclerView list = list(activity);
        Map<String, String> cards = new HashMap<>();
        for (int c = 0; c < list.getChildCount(); c++) {
            TextView text = list.getChildAt(c).findViewById(R.id.tv_content);
            if (text != null) {
                cards.put(text.getText().toString(), list.getChildViewHolder(list.getChildAt(c)).getClass().getSimpleName());
            }
        }
        assertEquals("BigImageFallsVerticalHolder", cards.get("今天的晚霞太美了！"));
        assertEquals("NoImagesFallsHolder", cards.get("新入手了一台胶片相机，求推荐胶卷。"));
        assertEquals("LiveFallsHolder", cards.get("在家做的芒果班戟。"));
        assertEquals("NoImagesFallsHolder", cards.get("这个周末去中山陵爬山，有一起的吗？"));
        assertEquals("VideoFallsHolder", cards.get("拍照时录下的鸟叫声。"));
        assertEquals(View.VISIBLE, row(list, "今天的晚霞太美了！").findViewById(R.id.iv_image).getVisibility());
    }

    /** Signed out, a card's like opens sign-in and sends nothing; signed in, it counts once. */
    @Test
    public void likeNeedsSignInAndCountsOnce() {
        MyApplication.appVersionBean.communityShowType = 2;
        MainActivity activity = startHome();
        final TextView like = row(list(activity), "苏州的生煎和奥灶面。").findViewById(R.id.tv_like_count);
        like.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(server.store().post(23).likes.isEmpty());

        signedIn("3", "小刚");
        like.performClick();
        waitFor(() -> "1".contentEquals(like.getText()));
        assertEquals(Arrays.asList("3"), new ArrayList<>(server.store().post(23).likes));
    }

    /** Signed in, a list row shows the red liked count just for the posts the user liked, also in a row reused from a liked post. */
    @Test
    public void listRowsShowLikedOnlyForTheUsersLikes() {
        signedIn("1", "小明");
        RecyclerView list = list(startHome());
        Map<String, Boolean> liked = new HashMap<>();
        for (Store.Post p : server.store().posts()) {
            liked.put(p.content, p.likes.contains("1"));
        }
        Set<String> wrong = new TreeSet<>();
        for (int i = 0; i < 12; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView text = list.getChildAt(c).findViewById(R.id.tv_content);
                TextView like = list.getChildAt(c).findViewById(R.id.tv_like_count);
                if (text != null && like != null && liked.get(text.getText().toString()) != (like.getCurrentTextColor() == Color.parseColor("#F54343"))) {
                    wrong.add(text.getText().toString());
                }
            }
            swipeUp(list, 300);
        }
        assertEquals(new TreeSet<String>(), wrong);
    }

    /** The avatar, the topic label and the comment count open their screens; a circle post has no label. */
    @Test
    public void rowTapsOpenAuthorTopicAndComments() {
        MainActivity activity = startHome();
        View circlePost = row(list(activity), "今天的晚霞太美了！");
        assertEquals(View.GONE, circlePost.findViewById(R.id.tv_label).getVisibility());
        circlePost.findViewById(R.id.ri_header).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.community.activity.UserDetailsActivity", user.getComponent().getClassName());
        assertEquals("1", user.getStringExtra("uid"));
        circlePost.findViewById(R.id.tv_comment_count).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.community.activity.DetailsListActivity", comments.getComponent().getClassName());
        assertEquals(25, comments.getIntExtra("postId", 0));

        TextView label = row(list(activity), "苏州的生煎和奥灶面。").findViewById(R.id.tv_label);
        assertEquals("家乡美食", label.getText().toString());
        label.performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.community.activity.TopicActivity", topic.getComponent().getClassName());
        assertEquals(12, topic.getIntExtra("id", 0));
    }

    /** Share goes through Android's share sheet; only one's own post offers delete, which removes it. */
    @Test
    public void shareDialogSharesAndDeletesOnlyOnesOwnPost() {
        signedIn("1", "小明");
        final MainActivity activity = startHome();
        row(list(activity), "新入手了一台胶片相机，求推荐胶卷。").findViewById(R.id.iv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_delete).getVisibility());
        dialog.findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("新入手了一台胶片相机，求推荐胶卷。"));

        row(list(activity), "今天的晚霞太美了！").findViewById(R.id.iv_share).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> row(list(activity), "今天的晚霞太美了！") == null);
        assertNull(server.store().post(25));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** Without the network the feed offers a reload, which loads it once the server answers. */
    @Test
    public void reloadAfterNoNetworkLoadsTheFeed() {
        cutNetwork();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View page = (View) list(activity).getParent();
        waitFor(() -> page.findViewById(R.id.ll_no_net).isShown());
        pointAppAt(server);
        page.findViewById(R.id.tv_reload).performClick();
        waitFor(() -> row(list(activity), "今天的晚霞太美了！") != null);
        assertFalse(page.findViewById(R.id.ll_no_net).isShown());
    }

    /** A picture opens the viewer at its place; saving needs the storage permission. */
    @Test
    public void pictureOpensViewerAndSaves() {
        MainActivity activity = startHome();
        row(list(activity), "苏州的生煎和奥灶面。").findViewById(R.id.iv_image_three).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals("3/4", ((TextView) viewer.findViewById(R.id.pagenum_textview)).getText().toString());
        viewer.findViewById(R.id.download_tv).performClick();
        assertEquals("请在设置里开启存储权限", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.download_tv).performClick();
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** "WxH" of the layout size set on the row's view with that id. */
    private static String layoutSize(View row, int id) {
        ViewGroup.LayoutParams params = row.findViewById(id).getLayoutParams();
        return params.width + "x" + params.height;
    }

    /** On mobile data a video asks first, then plays with sound; the voice toggles; a reused row and leaving stop it. */
    @Test
    public void videoRowPlaysMutesAndStops() {
        server.store().post(9).videoHeight = 640; // portrait; the other videos are landscape
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> row(list(controller.get()), "在家做的芒果班戟。") != null);
        RecyclerView list = list(controller.get());
        View video = row(list, "在家做的芒果班戟。");
        // the video's own box takes the size of the row's video area
        assertEquals(layoutSize(video, R.id.rl_live), layoutSize(video, R.id.video_layout));
        FullVideoView player = video.findViewById(R.id.video_view);
        video.findViewById(R.id.iv_play).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.rl_traffic_tips).getVisibility());
        assertFalse(player.isPlaying());
        video.findViewById(R.id.tv_keep_play).performClick();
        waitFor(() -> video.findViewById(R.id.iv_voice).isShown());
        assertTrue(player.isPlaying());
        assertFalse(player.isMute());
        video.findViewById(R.id.ll_video).performClick();
        assertTrue(player.isMute());
        video.findViewById(R.id.ll_video).performClick();
        assertFalse(player.isMute());

        View other = scrollTo(list, "手把手教你做糖醋排骨。");
        assertEquals(layoutSize(other, R.id.rl_live), layoutSize(other, R.id.video_layout));
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_image).getVisibility());
        assertFalse(((FullVideoView) other.findViewById(R.id.video_view)).isPlaying());

        other.findViewById(R.id.iv_play).performClick();
        waitFor(() -> PlayerUtils.getInstance().isPlaying());
        controller.pause();
        assertFalse(PlayerUtils.getInstance().isPlaying());
        assertEquals(View.VISIBLE, other.findViewById(R.id.iv_image).getVisibility());
    }

    /** An audio row plays on one tap and stops on the next, also once a clip has ended, and plays on when the next page arrives. */
    @Test
    public void audioRowTogglesPlayAndStop() {
        MainActivity activity = startHome();
        View audio = scrollTo(list(activity), "拍照时录下的鸟叫声。");
        assertEquals("18s", ((TextView) audio.findViewById(R.id.tv_audio_duration)).getText().toString());
        FullVideoView player = audio.findViewById(R.id.video_view);
        audio.findViewById(R.id.ll_video).performClick();
        assertTrue(player.isPlaying());
        audio.findViewById(R.id.ll_video).performClick();
        assertFalse(player.isPlaying());
        audio.findViewById(R.id.ll_video).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(player.isPlaying());
        audio.findViewById(R.id.ll_video).performClick();
        assertTrue(player.isPlaying());
        // the next page rebinds the list; the row still on screen plays on
        RecyclerView list = list(activity);
        int rows = list.getAdapter().getItemCount();
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() == rows; i++) {
            swipeUp(list, 100);
        }
        assertTrue(list.getAdapter().getItemCount() > rows);
        assertTrue(((FullVideoView) row(list, "拍照时录下的鸟叫声。").findViewById(R.id.video_view)).isPlaying());
    }

    /** On Wi-Fi the first video row that comes fully into view plays muted; one tap gives it sound. */
    @Test
    public void onWifiFirstVisibleVideoPlaysMuted() {
        wifi();
        MainActivity activity = startHome();
        RecyclerView list = list(activity);
        assertFalse(PlayerUtils.getInstance().isPlaying());
        for (int i = 0; i < 5 && !PlayerUtils.getInstance().isPlaying(); i++) {
            swipeUp(list, 150);
        }
        View video = row(list, "在家做的芒果班戟。");
        FullVideoView player = video.findViewById(R.id.video_view);
        assertTrue(player.isPlaying());
        assertTrue(player.isMute());
        assertTrue(video.findViewById(R.id.iv_voice).isShown());
        video.findViewById(R.id.ll_video).performClick();
        assertFalse(player.isMute());
    }
}
