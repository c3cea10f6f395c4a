/*
 * Robolectric tests drive the community post detail screen against the stub server's store, then
 * check both what the screen shows and what the store holds afterwards. Each test starts signed
 * out through the reset below, signs in where a rule needs a user, and usually reaches the screen
 * through open, which builds DetailsActivity with the same extras a feed row sends and waits for
 * the post's text. Steps that depend on the server wait on a visible condition rather than a fixed
 * delay. canDelete reads comments through CommunityBiz without any screen. projectionGrant fakes
 * the screen-capture consent result, and touch builds window-relative touches for the brightness
 * gesture.
 */
package com.example.community.detail;

import android.app.Activity;
import android.app.Dialog;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.activity.common.TuYaActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.DetailsActivity;
import com.example.community.activity.fragment.DetailsFragment;
import com.example.community.model.CommentBean;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.view.VideoViewController;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Json;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post detail from a feed row, and the rules of its actions, media and player. */
@Config(qualifiers = "w400dp-h1400dp")
public class PostDetailTest extends AppTest {

    /**
     * MyApplication keeps the user, autoplay flag, intent and result in static fields that outlive
     * each activity, so without this reset a sign-in or setting from one test would change the
     * next test's results.
     */
    @Before
    public void signedOut() {
        MyApplication.userInfoBean = null;
        MyApplication.automaticallPlay = 0;
        MyApplication.intent = null;
        MyApplication.result = 0;
    }

    @Test
    public void feedRowOpensDetailWithAuthorMediaAndNewestComments() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the row's text lets the feed request finish before the row is clicked.
        waitFor(() -> visibleTexts(main).contains("今天的晚霞太美了！"));
        rowOf(viewWithText(main.getWindow().getDecorView(), "今天的晚霞太美了！")).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Robolectric records a started intent instead of launching it, so the test checks the
        // target here and then launches the activity itself.
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());

        // Replaying the captured intent proves the detail screen works with the extras a feed row
        // really builds, not with extras the test assembled.
        final DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
        // Waiting for a comment rather than the header ensures the comment request has also
        // returned before the texts are read.
        waitFor(() -> visibleTexts(detail).contains("在哪里拍的？"));
        List<String> texts = visibleTexts(detail);
        // These are the header texts of post 25, whose stored like count starts at 3.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小明", "今天的晚霞太美了！", "南京市紫金山", "3 赞")));
        // Post 25 has a single picture, so the image adapter holds one item.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerView_image)).getAdapter().getItemCount());
        // the three newest of the four comments, then the row to the full list; the badge counts replies too
        List<String> rows = Arrays.asList("表情走一个", "配一张我拍的。", "在哪里拍的？", "好美的晚霞！", "查看更多评论");
        // retainAll keeps screen order while dropping every non-comment text, so the assertion
        // checks order as well as membership; the oldest comment, 好美的晚霞！, must be missing.
        texts.retainAll(rows);
        assertEquals(Arrays.asList("表情走一个", "配一张我拍的。", "在哪里拍的？", "查看更多评论"), texts);
        // Four top-level comments plus the one reply 紫金山顶。 under 在哪里拍的？ give 5.
        assertEquals("5", text(detail, R.id.replynum_tv));

        rowOf(viewWithText(detail.getWindow().getDecorView(), "查看更多评论")).performClick();
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.example.community.activity.DetailsListActivity", list.getComponent().getClassName());
        // A missing extra would read as getIntExtra's default of 0, so 25 shows the post id was
        // passed.
        assertEquals(25, list.getIntExtra("postId", 0));
    }

    @Test
    public void eachMediaTypeShowsItsOwnBlockAndRefreshKeepsFourPicturesFour() {
        // Each pair is a post id and the only media block expected to show for it: 4 the
        // four-picture grid, 6 and 8 the picture list, 5 the audio start button, 3 the video area.
        int[][] posts = {{4, R.id.ll_four_photo}, {6, R.id.recyclerView_image}, {8, R.id.recyclerView_image},
                {5, R.id.ll_video_start}, {3, R.id.video_layout}};
        for (int[] post : posts) {
            final DetailsActivity detail = open(post[0]);
            View shown = detail.findViewById(post[1]);
            assertTrue("post " + post[0], shown.isShown());
            for (int block : new int[]{R.id.ll_four_photo, R.id.recyclerView_image, R.id.ll_video_start, R.id.video_layout}) {
                // Every other block must be hidden, so a post showing two blocks fails here.
                assertTrue("post " + post[0], block == post[1] || !detail.findViewById(block).isShown());
            }
            if (post[0] == 6 || post[0] == 8) {
                // Post 6 carries nine pictures and post 8 one, both drawn in the same list.
                assertEquals(post[0] == 6 ? 9 : 1, ((RecyclerView) shown).getAdapter().getItemCount());
            }
            if (post[0] == 5) {
                assertTrue(visibleTexts(detail).contains("35s"));
                // a refresh keeps the playing clip, so the next tap stops it
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.store().post(5).audioUrl), new ShadowMediaPlayer.MediaInfo(35000, 0));
                shown.performClick();
                // Changing the stored duration to 36 lets the wait below tell when the refreshed
                // data has been bound.
                server.store().post(5).audioDuration = 36;
                ((XRecyclerView) detail.findViewById(R.id.recyclerview)).refresh();
                waitFor(() -> visibleTexts(detail).contains("36s"));
                shown.performClick();
                ImageView icon = detail.findViewById(R.id.iv_video);
                // After the second tap the icon is back to the start drawable, showing the tap
                // stopped the kept clip rather than starting it again.
                assertEquals(R.mipmap.icon_comm_video_start, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            if (post[0] == 4) {
                ((XRecyclerView) detail.findViewById(R.id.recyclerview)).refresh();
                // Advances the main looper by 500 ms so delayed work posted by the refresh can
                // run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                waitFor(() -> visibleTexts(detail).contains("植物园的郁金香开了吗？"));
                // The second of four pictures opens the viewer at 2/4, so all four picture views
                // are still bound after the refresh.
                detail.findViewById(R.id.iv_image_two).performClick();
                Dialog viewer = ShadowDialog.getLatestDialog();
                assertEquals("2/4", ((TextView) viewer.findViewById(R.id.pagenum_textview)).getText().toString());
            }
        }
    }

    @Test
    public void likeThenUnlikeMovesTheCountBothWays() {
        signedIn("1", "小明");
        final DetailsActivity detail = open(25);
        // Post 25 starts at 3 likes; one tap moves the count to 4 and adds user 1 to the stored
        // likes.
        detail.findViewById(R.id.ll_like).performClick();
        waitFor(() -> visibleTexts(detail).contains("4 赞"));
        assertTrue(server.store().post(25).likes.contains("1"));

        // The same control unlikes on the next tap, so the count returns to 3.
        detail.findViewById(R.id.ll_like).performClick();
        waitFor(() -> visibleTexts(detail).contains("3 赞"));
        assertFalse(server.store().post(25).likes.contains("1"));
    }

    @Test
    public void favouriteNeedsSignInThenTogglesOnTheServer() {
        DetailsActivity detail = open(25);
        // Signed out, the tap starts the login screen instead of calling the server.
        detail.findViewById(R.id.iv_favourite).performClick();
        assertEquals("com.android.jsbcmasterapp.user.activity.LoginActivity",
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        signedIn("1", "小明");
        // With the network cut the detail never loads, so the no-network view shows and the screen
        // holds no post.
        cutNetwork();
        DetailsActivity unloaded = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("id", 25)).setup().get();
        waitFor(() -> unloaded.findViewById(R.id.view_no_net).isShown());
        unloaded.findViewById(R.id.iv_favourite).performClick();    // no post yet: nothing to favourite
        // Restores the app's connection to the stub server before a fresh detail is opened.
        pointAppAt(server);
        detail = open(25);
        detail.findViewById(R.id.iv_favourite).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().isFavourite("1", 25));
        // The favourite control toggles, so this second tap removes the favourite.
        detail.findViewById(R.id.iv_favourite).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.store().isFavourite("1", 25));
    }

    @Test
    public void onlyTheAuthorIsOfferedDeleteAndDeletingClosesTheScreen() {
        signedIn("1", "小明");
        // Post 24 belongs to another user, so the more menu offers share but hides delete.
        DetailsActivity other = open(24);
        moreButton(other).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.findViewById(R.id.tv_share).isShown());
        assertFalse(share.findViewById(R.id.tv_delete).isShown());

        final DetailsActivity own = open(25);
        // Post 25 is user 1's own post, so this menu shows delete.
        moreButton(own).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // Deleting finishes the activity once the server call returns, which is what the wait
        // observes.
        waitFor(own::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The store returns null for a deleted post id.
        assertNull(server.store().post(25));
    }

    @Test
    public void commentRowLikesAndOpensItsRepliesWhereAReplyIsPostedButAStrangerCannotDelete() {
        // User 2 wrote neither post 25 nor the comment 在哪里拍的？.
        signedIn("2", "小红");
        final DetailsActivity detail = open(25);
        waitFor(() -> visibleTexts(detail).contains("在哪里拍的？"));
        final View row = rowOf(viewWithText(detail.getWindow().getDecorView(), "在哪里拍的？"));
        // The count going to 1 shows 在哪里拍的？ started with no likes.
        row.findViewById(R.id.iv_like_count).performClick();
        waitFor(() -> "1".equals(((TextView) row.findViewById(R.id.tv_like_count)).getText().toString()));
        // Index 1 of the stored comments for post 25 is 在哪里拍的？, which now lists user 2 among its
        // likes.
        assertTrue(server.store().comments(25).get(1).likes.contains("2"));

        // Tapping the row opens the comment dialog, which loads its replies; 紫金山顶。 is the only
        // one, hence 1条回复.
        row.performClick();
        final Dialog comment = ShadowDialog.getLatestDialog();
        waitFor(() -> viewWithText(comment.getWindow().getDecorView(), "紫金山顶。") != null);
        assertEquals("1条回复", ((TextView) comment.findViewById(R.id.comment_count)).getText().toString());

        // The reply dialog opens over the comment dialog, which stays the one checked for the new
        // reply.
        comment.findViewById(R.id.comment_reply).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.reply_content)).setText("谢谢！");
        reply.findViewById(R.id.reply_send).performClick();
        waitFor(() -> viewWithText(comment.getWindow().getDecorView(), "谢谢！") != null);
        Store.Comment posted = server.store().comments(25).get(server.store().comments(25).size() - 1);
        assertEquals("谢谢！", posted.content);
        // A pid of 2 ties the new reply to the comment it answers.
        assertEquals(2, posted.pid);

        // Deletion is refused for user 2, so the dialog stays open and the store keeps all six
        // entries: four comments, the old reply and the new one.
        comment.findViewById(R.id.comment_delete).performClick();
        waitFor(() -> "只能删除自己的评论或自己动态下的评论".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(comment.isShowing());
        assertEquals(6, server.store().comments(25).size());
    }

    /** Each comment carries the server's delete permission: a stranger's own comments, all of them for the post's author. */
    @Test
    public void commentsCarryTheServersDeletePermission() {
        signedIn("2", "小红");
        // Flags come in the server's list order, newest first, as the detail screen shows the
        // comments.
        assertEquals(Arrays.asList(true, false, false, true), canDelete(25));   // 表情走一个 and 好美的晚霞！ are hers
        signedIn("1", "小明");
        // As the post's author, user 1 may delete all four comments.
        assertEquals(Arrays.asList(true, true, true, true), canDelete(25));
    }

    @Test
    public void postAuthorDeletesACommentWithItsReplies() {
        signedIn("1", "小明");
        final DetailsActivity detail = open(25);
        waitFor(() -> visibleTexts(detail).contains("在哪里拍的？"));
        rowOf(viewWithText(detail.getWindow().getDecorView(), "在哪里拍的？")).performClick();
        final Dialog comment = ShadowDialog.getLatestDialog();
        waitFor(() -> viewWithText(comment.getWindow().getDecorView(), "紫金山顶。") != null);
        // Deleting 在哪里拍的？ takes its reply 紫金山顶。 with it, so the store goes from 5 entries to 3.
        comment.findViewById(R.id.comment_delete).performClick();
        waitFor(() -> !comment.isShowing() && !visibleTexts(detail).contains("在哪里拍的？"));
        assertEquals(3, server.store().comments(25).size());
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("表情走一个", "配一张我拍的。", "好美的晚霞！")));
        // Three comments no longer exceed the three shown, so the row to the full list disappears.
        assertFalse(visibleTexts(detail).contains("查看更多评论"));
    }

    @Test
    public void videoPlaysPausesSeeksAndBackLeavesFullScreenBeforeTheScreen() {
        final DetailsActivity detail = open(22);
        // The fragment's controller is read directly for play state and position.
        final DetailsFragment fragment = (DetailsFragment) detail.getSupportFragmentManager().getFragments().get(0);
        detail.findViewById(R.id.iv_play).performClick();
        assertTrue(detail.findViewById(R.id.rl_traffic_tips).isShown());    // mobile data: asks first
        detail.findViewById(R.id.tv_keep_play).performClick();
        // Keep playing dismisses the tip and starts playback, which the wait observes through the
        // controller.
        waitFor(() -> fragment.controller.isPlaying());

        // play_btn toggles, so this tap pauses.
        detail.findViewById(R.id.play_btn).performClick();
        assertFalse(fragment.controller.isPlaying());
        SeekBar seekBar = detail.findViewById(R.id.mediacontroller_seekbar);
        // Calling the listener by hand reproduces a user drag, start, progress 30000 with fromUser
        // true, then stop, which setProgress alone reports with fromUser false.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30000);
        seek.onProgressChanged(seekBar, 30000, true);
        seek.onStopTrackingTouch(seekBar);
        // The position lands at 30 s within a tolerance of one second.
        assertEquals(30000, fragment.controller.getCurrentTime(), 1000);
        detail.findViewById(R.id.play_btn).performClick();
        assertTrue(fragment.controller.isPlaying());
        // a swipe back from there (a quarter of the width: 15 s of the 60) moves the bar back too
        View surface = detail.findViewById(R.id.ijkplayer);
        // The drag starts at 80% of the width and ends a quarter of MyApplication.width to the
        // left: 30 s minus 15 s is 15 s, and the expected 17000 ± 1500 allows for about 2 s played
        // meanwhile.
        float x = surface.getWidth() * 0.8f, y = surface.getHeight() / 2f, back = x - MyApplication.width / 4f;
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, back, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, back, y, 0));
        // Two seconds of looper time let the seek apply and playback run before the bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(17000, seekBar.getProgress(), 1500);
        // a slide up on the left half by a tenth of the screen's height brightens by a tenth, though the player is below the top
        int[] at = new int[2];
        surface.getLocationOnScreen(at);
        // up is a tenth of the display height, the move whose brightness change is checked.
        float left = surface.getWidth() * 0.2f, up = detail.getWindowManager().getDefaultDisplay().getHeight() / 10f;
        // touch puts screen coordinates in each event, so the gesture sees positions relative to
        // the screen even though the player does not sit at the top.
        touch(surface, at, MotionEvent.ACTION_DOWN, left, y);
        touch(surface, at, MotionEvent.ACTION_MOVE, left, y - 40);
        touch(surface, at, MotionEvent.ACTION_MOVE, left, y - up);
        touch(surface, at, MotionEvent.ACTION_UP, left, y - up);
        assertEquals(0.6f, detail.getWindow().getAttributes().screenBrightness, 0.01f);

        detail.findViewById(R.id.fullscreen_tv).performClick();
        assertFalse(detail.findViewById(R.id.linear_bar).isShown());
        assertFalse(detail.findViewById(R.id.ll_comment_bottom).isShown());
        assertTrue((detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The first back only leaves full screen, bringing back both bars and clearing the flag
        // while the activity stays open.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.linear_bar).isShown());
        assertTrue(detail.findViewById(R.id.ll_comment_bottom).isShown());
        assertEquals(0, detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // comments still show after full screen on a post that had none before it
        server.store().saveComment(Json.obj("extraId", 22, "commentContent", "好香！"), "3");
        ((XRecyclerView) detail.findViewById(R.id.recyclerview)).refresh();
        // Post 22 had no comments, and the refresh must still show the new one from user 3.
        waitFor(() -> visibleTexts(detail).contains("好香！"));

        // Outside full screen, back finishes the activity.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    /** A live drag to a time before one o'clock sends that hour and minute. */
    @Test
    public void liveDragBeforeOneOClockSendsItsHourAndMinute() {
        DetailsActivity detail = open(22);
        VideoViewController controller = ((DetailsFragment) detail.getSupportFragmentManager().getFragments().get(0)).controller;
        // Live mode makes the seek bar a time of day rather than a media position.
        controller.isLivePlay(true);
        controller.currentDate = "2000-01-01";              // a past day: every drag is sent
        String[] sent = {null};
        // The listener captures the sent string, so the test reads it without a server.
        controller.dragScreenChangeProgressListener = time -> sent[0] = time;
        SeekBar seekBar = detail.findViewById(R.id.mediacontroller_seekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seek.onProgressChanged(seekBar, 60, true);          // 00:01, in seconds of the day
        seek.onStopTrackingTouch(seekBar);
        // 60 seconds after midnight is formatted with the date as 2000-01-01 00:01:00, with the
        // zero hour kept.
        assertEquals("2000-01-01 00:01:00", sent[0]);
    }

    @Test
    public void doodleAsksForCaptureGivesUpWithoutAFrameAndTheEditorSavesTheDrawing() throws Exception {
        signedIn("1", "小明");
        DetailsActivity detail = open(25);
        detail.findViewById(R.id.iv_tuya).performClick();
        // The doodle button asks for capture consent with request code 1.
        assertEquals(1, shadowOf(detail).getNextStartedActivityForResult().requestCode);
        // no mirrored frame ever arrives here: the capture gives up instead of holding the UI thread
        DetailsFragment fragment = (DetailsFragment) detail.getSupportFragmentManager().getFragments().get(0);
        // Message 0 on the fragment's handler runs the capture step directly, without a real
        // consent.
        fragment.handler.sendEmptyMessage(0);
        // After four seconds of looper time with no frame, the failure toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("操作失败，请确认多媒体访问权限已开启", ShadowToast.getTextOfLatestToast());

        // A 40 by 60 white PNG in the cache directory gives the editor an image to draw on.
        File capture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp_1.png");
        Bitmap white = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(capture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // globalId 25 names the post, and the saved file name must then start with tuya_25_.
        Intent intent = new Intent(detail, TuYaActivity.class).putExtra("image_path", capture.getPath()).putExtra("globalId", "25");
        TuYaActivity tuya = Robolectric.buildActivity(TuYaActivity.class, intent).setup().get();
        // The drawing view is the first child of tuya_container.
        View canvas = ((FrameLayout) tuya.findViewById(R.id.tuya_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A stroke from corner to corner, 5 px in from each edge, keeps every point inside the
        // canvas.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, canvas.getWidth() - 5f, canvas.getHeight() - 5f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, canvas.getWidth() - 5f, canvas.getHeight() - 5f, 0));
        // Done saves the drawing and finishes with RESULT_OK and the saved path.
        tuya.findViewById(R.id.tuya_done).performClick();

        assertTrue(tuya.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tuya).getResultCode());
        String saved = shadowOf(tuya).getResultIntent().getStringExtra("image_path");
        assertTrue(saved, new File(saved).getName().startsWith("tuya_25_"));
        // decodeFile returns non-null only for a readable image, so the file holds a real picture.
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved));
    }

    @Test
    public void consentAfterACommentDialogStartsTheCaptureAndLeavingReleasesIt() {
        signedIn("1", "小明");
        // the app targets SDK 28, where a projection needs no callback before its display
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                // Only that one change id is turned off; every other change stays enabled.
                return changeId != 269849258L;
            }
        });
        // The controller is kept so the test can later drive pause, stop and destroy.
        ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("id", 25)).setup();
        DetailsActivity detail = screen.get();
        waitFor(() -> visibleTexts(detail).contains("在哪里拍的？"));
        detail.findViewById(R.id.view_input).performClick();
        // A comment dialog that has opened and closed must not stop the capture that follows.
        ShadowDialog.getLatestDialog().dismiss();
        DisplayManager displays = (DisplayManager) detail.getSystemService(Context.DISPLAY_SERVICE);
        // Displays before the capture; a started capture adds one virtual display.
        int before = displays.getDisplays().length;

        detail.findViewById(R.id.iv_tuya).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(detail).getNextStartedActivityForResult();
        List<String> calls = new ArrayList<>();
        // Receiving the consent result with the fake projection starts a capture on a new virtual
        // display.
        shadowOf(detail).receiveResult(consent.intent, Activity.RESULT_OK, projectionGrant(calls));
        assertEquals(before + 1, displays.getDisplays().length);    // the capture started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        detail.findViewById(R.id.iv_tuya).performClick();           // a second capture replaces the display
        assertEquals(before + 1, displays.getDisplays().length);

        screen.pause().stop().destroy();                              // leaving while it waits for a frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Leaving releases the virtual display and stops the projection, which the proxy records
        // as a stop call.
        assertEquals(before, displays.getDisplays().length);
        assertTrue(calls.toString(), calls.contains("stop"));
        // Clears the delegate so later tests run with default change behaviour.
        Compatibility.clearBehaviorChangeDelegate();
    }

    // ---------------------------------------------------------------- helpers

    /** What the consent screen hands back: a projection that notes the calls made on it. */
    private static Intent projectionGrant(List<String> calls) {
        // The same binder carries the proxy and is what asBinder returns, so the projection can be
        // read back out of the extra.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // Every call on the projection is recorded by method name.
                    calls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // Boolean calls answer true, int calls 0, asBinder the binder, and every other
                    // call null.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : method.getName().equals("asBinder") ? binder : null;
                });
        // attachInterface makes queryLocalInterface on this binder return the proxy for the
        // IMediaProjection descriptor, so no parcel transaction is needed.
        binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        // The grant goes under EXTRA_MEDIA_PROJECTION, the key MediaProjectionManager reads from a
        // consent result.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    /** A touch at (x, y) in the view, which sits at {@code at} on the screen, as the window hands it down. */
    private static void touch(View view, int[] at, int action, float x, float y) {
        // Screen coordinates are the view's screen position plus (x, y).
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        // Shifting back by the view's position gives local coordinates in the view's frame while
        // the event began at screen positions, as an event dispatched from the window does.
        event.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(event);
    }

    /** The detail of a post as a feed row starts it, once its header has loaded. */
    private DetailsActivity open(int postId) {
        // The topic id is taken from the stored post, matching the extras a feed row sends.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), DetailsActivity.class.getName())
                .putExtra("id", postId).putExtra("topic_id", server.store().post(postId).topicId);
        final DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final String content = server.store().post(postId).content;
        // The post text shows once the header request has returned, so callers can read the header
        // at once.
        waitFor(() -> visibleTexts(detail).contains(content));
        return detail;
    }

    /** The delete permission of each of the post's comments, as the app reads the comment list. */
    private static List<Boolean> canDelete(int postId) {
        List<Boolean> flags = new ArrayList<>();
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] done = {false};
        // The callback collects each bean's canDelete flag in the order the server returns the
        // comments.
        CommunityBiz.getInstance().queryCommentsList(RuntimeEnvironment.getApplication(), 1, 10, 1, postId, (code, msg, list) -> {
            for (CommentBean bean : list) {
                flags.add(bean.canDelete);
            }
            done[0] = true;
        });
        // Waits until the callback has run, so the list is complete when returned.
        waitFor(() -> done[0]);
        return flags;
    }

    private static View moreButton(Activity activity) {
        // The more button is the first child of the top bar's right-hand group.
        return ((ViewGroup) activity.findViewById(R.id.ll_bar_right)).getChildAt(0);
    }
}
