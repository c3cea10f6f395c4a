/*
 * Drives the post composer reached from the home's write button through text, picture, video and
 * recorded-audio posts, checking each saved post and uploaded file in the server's store. Helpers
 * act as the user. openComposer signs in and builds the home and the composer. chooseTopic,
 * choosePlace and pickInPicker answer the topic popup, the places dialog and the image picker.
 * record makes an audio take, and answerPermissions grants a pending request. MediaProvider
 * answers media queries from static fields that deviceMedia resets before each test, and idle
 * moves the main looper on in 250 ms steps so timed events run in order.
 */
package com.example.community.post;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.PostingDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post from the home's write button, against the stand-in server. */
@Config(qualifiers = "w400dp-h1400dp")
public class PostingTest extends AppTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Set by the latest openComposer call, so a test can pull this home's feed after posting.
     */
    private MainActivity home;

    @Before
    public void deviceMedia() {
        // The provider's fields are static, so each test starts with no media rows and the path
        // column, whatever the previous test left there.
        MediaProvider.rows = new String[0];
        MediaProvider.column = MediaStore.MediaColumns.DATA;
        // Registering under the media store authority routes the app's queries on media URIs to
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void textPostWithTopicAndPlaceIsSavedAndShowsInTheFeed() {
        PostingDetailActivity composer = openComposer();
        type(composer, "第一次发帖，请多关照。");
        chooseTopic(composer, "读书笔记");
        choosePlace(composer, 0);
        assertEquals("中山路18号", text(composer, R.id.tv_choice_location));
        tapPost(composer);
        // The composer finishes only after the server has answered, so the toast and the store are
        // read only after waiting for that.
        waitFor(composer::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        Store.Post post = newestPost();
        assertEquals("1", post.uid);
        // The text-only post is stored with media type 4 and with the chosen topic's id.
        assertEquals(4, post.mediaType);
        assertEquals(13, post.topicId);
        assertEquals("中山路18号", post.position);
        // The feed shows the post only after a refresh. indexOfSubList greater than zero needs the
        // text, the place and the topic next to each other, and not at the very start of the
        // visible texts.
        pullToRefresh(home.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> Collections.indexOfSubList(visibleTexts(home), Arrays.asList("第一次发帖，请多关照。", "中山路18号", "读书笔记")) > 0);
    }

    @Test
    public void picturesArePickedUploadedAndPostedWithTheirSizes() throws Exception {
        // Both pictures are copied into app storage and listed as the provider's rows, for the
        // picker to show.
        String first = deviceFile("pic_1.png"), second = deviceFile("pic_2.png");
        MediaProvider.rows = new String[]{first, second};
        // Read access is granted up front so the picker opens without a request; storage write is
        // held back so posting has to ask for it.
        grant(READ);
        PostingDetailActivity composer = openComposer();
        type(composer, "两张图");
        chooseTopic(composer, "周末去哪儿");
        composer.findViewById(R.id.iv_import_image).performClick();
        pickInPicker(composer, 0, 1);
        RecyclerView grid = composer.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount()); // two pictures and the add tile
        // Once pictures are chosen, the video import is disabled.
        assertFalse(composer.findViewById(R.id.iv_import_video).isEnabled());

        tapPost(composer); // without the storage permission it is asked for, and the screen is not held
        assertEquals(103, shadowOf(composer).getLastRequestedPermission().requestCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grant(STORAGE);
        tapPost(composer);
        waitFor(composer::isFinishing);
        Store.Post post = newestPost();
        assertEquals(3, post.mediaType);
        assertEquals(2, post.images.size());
        List<String> sizes = new ArrayList<>();
        // Each image URL ends in the uploaded file's name, which the server must hold; width and
        // height are cast through Number so any numeric type in the map works.
        for (Map<String, Object> image : post.images) {
            String url = (String) image.get("imageUrl");
            assertNotNull(server.uploadedFile(url.substring(url.lastIndexOf('/') + 1)));
            sizes.add(((Number) image.get("imageWidth")).intValue() + "x" + ((Number) image.get("imageHeight")).intValue());
        }
        assertEquals(Arrays.asList("320x240", "240x320"), sizes); // in the order they were picked
    }

    @Test
    public void videoIsUploadedWithACoverAndPostedWithTheCoverSize() throws Exception {
        String video = deviceFile("video_1.mp4");
        MediaProvider.rows = new String[]{video};
        // The video's first frame (the shadow answers getFrameAtTime() with the frame at time 1).
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        PostingDetailActivity composer = openComposer();
        type(composer, "一段视频");
        chooseTopic(composer, "周末去哪儿");
        MediaProvider.column = MediaStore.MediaColumns.DISPLAY_NAME; // first from a provider that gives no path
        composer.findViewById(R.id.iv_import_video).performClick();
        // This first pick comes back from a provider with only the display-name column, so no file
        // path can be read. The dialog must be closed, and the query's cursor must be closed too.
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // MediaProvider.last is the cursor the query returned, which lets the test see that the
        // app closed it.
        assertTrue(MediaProvider.last.isClosed());
        MediaProvider.column = MediaStore.MediaColumns.DATA;
        // With the path column back, a second pick is started, and it must be an ACTION_PICK on
        // the external video URI.
        composer.findViewById(R.id.iv_import_video).performClick();
        Intent pick = shadowOf(composer).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")));
        RecyclerView grid = composer.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(1, grid.getAdapter().getItemCount()); // the video, no add tile
        // While one video is chosen, a second one is refused with a toast.
        composer.findViewById(R.id.iv_import_video).performClick();
        assertEquals("只能选择一条视频", ShadowToast.getTextOfLatestToast());

        tapPost(composer);
        waitFor(composer::isFinishing);
        Store.Post post = newestPost();
        assertEquals(1, post.mediaType);
        // Both the video and its cover frame were uploaded. The cover's 320 by 180 size, taken
        // from the added frame, becomes the post's video size.
        assertNotNull(server.uploadedFile(post.videoUrl.substring(post.videoUrl.lastIndexOf('/') + 1)));
        assertNotNull(server.uploadedFile(post.videoImageUrl.substring(post.videoImageUrl.lastIndexOf('/') + 1)));
        assertEquals(320, post.videoWidth);
        assertEquals(180, post.videoHeight);
    }

    @Test
    public void recordedClipIsPlayedBackDeletedRecordedAgainAndPostedWithItsDuration() throws Exception {
        PostingDetailActivity composer = openComposer();
        type(composer, "录一段");
        chooseTopic(composer, "读书笔记");
        File take = record(composer, 2);
        // The player is told that the take lasts 2500 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        composer.findViewById(R.id.iv_audio_play).performClick(); // preview the 2.5 s take to its end
        idle(Duration.ofSeconds(6));
        assertEquals("00:00:02", text(composer, R.id.tv_audio_time)); // the counter stopped with the clip
        // Ending the take keeps it: about 2.6 s of clock, 2500 ms while recording and 100 ms
        // after, shows as 2s.
        composer.findViewById(R.id.iv_audio_end).performClick();
        assertEquals("2s", text(composer, R.id.tv_audio_alltime));
        composer.findViewById(R.id.rl_audio).performClick(); // the saved clip plays, and a second tap pauses it
        idle(Duration.ofMillis(500));
        composer.findViewById(R.id.rl_audio).performClick();
        // After the second tap the icon is back to the start image, so playback paused.
        ImageView clipIcon = composer.findViewById(R.id.iv_video);
        assertEquals(R.mipmap.icon_comm_video_start, shadowOf(clipIcon.getDrawable()).getCreatedFromResId());
        // Deleting the clip hides its row and enables the picture import again.
        composer.findViewById(R.id.image_delete).performClick();
        assertEquals(View.GONE, composer.findViewById(R.id.rl_audio).getVisibility());
        assertTrue(composer.findViewById(R.id.iv_import_image).isEnabled());

        // A new three-second take replaces the deleted one; its length and upload are what the
        // post keeps.
        record(composer, 3);
        composer.findViewById(R.id.iv_audio_end).performClick();
        assertEquals("3s", text(composer, R.id.tv_audio_alltime));
        tapPost(composer);
        waitFor(composer::isFinishing);
        Store.Post post = newestPost();
        // The audio post is stored with media type 2 and its duration in whole seconds.
        assertEquals(2, post.mediaType);
        assertEquals(3, post.audioDuration);
        assertNotNull(server.uploadedFile(post.audioUrl.substring(post.audioUrl.lastIndexOf('/') + 1)));
    }

    @Test
    public void blankTextAndMissingTopicAreRefusedBeforeAnythingIsSent() {
        PostingDetailActivity composer = openComposer();
        // The count is taken first, so the last check proves that neither refused tap created a
        // post.
        int before = server.store().posts().size();
        // Content made only of spaces counts as blank.
        type(composer, "   ");
        tapPost(composer);
        assertEquals("请填写内容!!!", ShadowToast.getTextOfLatestToast());
        type(composer, "没有话题");
        tapPost(composer);
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());
        // A second of clock lets any delayed work run before checking that the screen stayed open.
        idle(Duration.ofSeconds(1));
        assertFalse(composer.isFinishing());
        assertEquals(before, server.store().posts().size());
    }

    @Test
    public void failedUploadShowsWhyAndKeepsTheScreen() throws Exception {
        PostingDetailActivity composer = openComposer();
        type(composer, "录一段");
        chooseTopic(composer, "读书笔记");
        File take = record(composer, 1);
        new FileOutputStream(take).close(); // the microphone gave nothing: an empty file is refused
        composer.findViewById(R.id.iv_audio_end).performClick();
        int before = server.store().posts().size();
        tapPost(composer);
        // The failure shows up as a toast; only its presence is checked, not its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure the progress dialog is closed, the composer stays open, and nothing is
        // saved.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(composer.isFinishing());
        assertEquals(before, server.store().posts().size());
    }

    @Test
    public void permissionsAreAskedAndTheInterruptedActionGoesOn() {
        PostingDetailActivity composer = openComposer();
        composer.findViewById(R.id.iv_import_image).performClick();
        // The image import asks with request code 101; after the grant the picker opens without a
        // second tap.
        answerPermissions(composer, 101);
        assertEquals(MultiImageSelectorActivity.class.getName(),
                shadowOf(composer).getNextStartedActivity().getComponent().getClassName());

        composer.findViewById(R.id.iv_import_sound).performClick();
        idle(Duration.ofMillis(300));
        // The recording panel opens first; pausing the choreographer keeps the animation from
        // moving the clock while recording.
        ShadowChoreographer.setPaused(true); // as in record()
        composer.findViewById(R.id.animation_view).performClick();
        answerPermissions(composer, 102);
        idle(Duration.ofMillis(1500));
        assertEquals("00:00:01", text(composer, R.id.tv_audio_time)); // recording started on the grant
        // Unpausing and idling lets the frame that was due run, as record does.
        ShadowChoreographer.setPaused(false);
        idle(Duration.ofMillis(100));

        composer.findViewById(R.id.tv_choice_location).performClick();
        // Location is granted through request code 10011 before the tap that opens the places.
        answerPermissions(composer, 10011);
        composer.findViewById(R.id.tv_choice_location).performClick(); // a second tap opens the places
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hidingThePlaceSendsNoneAndAMissingMapKeyShowsItsError() {
        PostingDetailActivity composer = openComposer();
        choosePlace(composer, 0);
        composer.findViewById(R.id.tv_choice_location).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing not to show the address closes the dialog and puts the prompt back on the
        // location label.
        dialog.findViewById(R.id.tv_no_show_address).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("你在哪里？", text(composer, R.id.tv_choice_location));
        type(composer, "不显示位置");
        chooseTopic(composer, "读书笔记");
        tapPost(composer);
        waitFor(composer::isFinishing);
        // A hidden place is saved as an empty position.
        assertEquals("", newestPost().position);

        // With the map key cleared in the default preferences, a new composer's places dialog
        // shows the key error in its state text.
        PreferenceManager.getDefaultSharedPreferences(composer).edit().putString("amap_key", "").commit();
        composer = openComposer();
        composer.findViewById(R.id.tv_choice_location).performClick();
        TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.tv_address_state);
        waitFor(() -> state.getText().toString().equals("请先初始化高德地图官网申请Web服务API类型KEY!"));
    }

    /** Where the locale writes a decimal comma, the places still load around the device's position. */
    @Test
    public void placesLoadWhereTheLocaleWritesADecimalComma() {
        Locale locale = Locale.getDefault();
        // The German locale writes 32.0415 as 32,0415; the place loads only if the coordinates
        // still reach the lookup in a usable form.
        Locale.setDefault(Locale.GERMANY);
        try {
            PostingDetailActivity composer = openComposer();
            choosePlace(composer, 0);
            assertEquals("中山路18号", text(composer, R.id.tv_choice_location));
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    // ---------------------------------------------------------------- the user's steps

    /** Signed in as 小明, the home's write button: the composer it starts. */
    private PostingDetailActivity openComposer() {
        // The user is signed in before the home is built, and each call builds a new home. The
        // composer is built from the intent that the write button started, so its extras carry
        // over.
        signedIn("1", "小明");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_open_upload).performClick();
        return Robolectric.buildActivity(PostingDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Lets the clock run on in quarter seconds, as the player's and the counter's events expect. */
    private static void idle(Duration duration) {
        // Steps are at most 250 ms: 6 s gives 24 steps, 1500 ms gives six, and 100 ms gives one
        // step of 100. The final idle runs whatever is due at the end, and Duration.ZERO skips the
        // loop and only idles.
        for (long ms = duration.toMillis(); ms > 0; ms -= 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 250)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseTopic(Activity composer, String title) {
        composer.findViewById(R.id.tv_choice_topic).performClick();
        // The topics open in a PopupWindow, found as the application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup tags = popup.getContentView().findViewById(R.id.id_flowlayout);
        // The tags fill after the popup opens, so the loop waits for the first tag view.
        waitFor(() -> tags.getChildCount() > 0);
        // Each tag whose tv_content equals the title is clicked; if none matches, the popup stays
        // open and the assertion below fails.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (title.equals(((TextView) tags.getChildAt(i).findViewById(R.id.tv_content)).getText().toString())) {
                tags.getChildAt(i).performClick();
            }
        }
        assertFalse(popup.isShowing());
        assertEquals(title, text(composer, R.id.tv_choice_topic));
    }

    /** At 新街口 (118.7840, 32.0415), the place at that row of the nearby list. */
    private static void choosePlace(Activity composer, int row) {
        // The location permissions are granted, and GPS gets an enabled provider and a last known
        // fix stamped with the current time.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(118.7840);
        here.setLatitude(32.0415);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) composer.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        composer.findViewById(R.id.tv_choice_location).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_address);
        // The list fills after the lookup, so the test waits until it has more than row children
        // before clicking.
        waitFor(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // Choosing a place closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Ticks the picker's rows and confirms; its result goes back to the composer. */
    private static void pickInPicker(Activity composer, int... rows) {
        Intent started = shadowOf(composer).getNextStartedActivity();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started).setup().get();
        // The picker's grid is found by searching its window's view tree depth first.
        GridView grid = findGrid(picker.getWindow().getDecorView());
        for (int row : rows) {
            // performItemClick with a null view ticks the cell at that position, as a tap would.
            grid.performItemClick(null, row, row);
        }
        // The confirm button is found by position: it is the second child of the bar, and the bar
        // is the first child of the grid's parent.
        ViewGroup bar = (ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0);
        bar.getChildAt(1).performClick();
        // The picker's result code and intent are handed to the composer as if the picker had
        // finished.
        shadowOf(composer).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Returns the first GridView in depth-first order, or null when the tree holds none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** Opens the recording panel, records for that many seconds, stops; the recorder's file (with bytes written). */
    private static File record(Activity composer, int seconds) throws Exception {
        // The microphone and both storage permissions are granted first, so recording starts
        // without request dialogs.
        grant(Manifest.permission.RECORD_AUDIO, STORAGE, READ);
        composer.findViewById(R.id.iv_import_sound).performClick();
        idle(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, composer.findViewById(R.id.ll_audio_bottom).getVisibility());
        // Unpaused, Robolectric's choreographer moves the clock on with each frame of the looping
        // animation; paused, the frames come with the clock.
        ShadowChoreographer.setPaused(true);
        composer.findViewById(R.id.animation_view).performClick();
        // The clock runs for the seconds plus 500 ms, so record(2) runs 2500 ms and record(3) 3500
        // ms; the second click on the animation view stops recording.
        idle(Duration.ofMillis(seconds * 1000 + 500));
        composer.findViewById(R.id.animation_view).performClick();
        ShadowChoreographer.setPaused(false);
        idle(Duration.ofMillis(100)); // the frame that was due
        // Takes are saved in jsbcSounds under the app's external files directory.
        File[] takes = new File(composer.getExternalFilesDir(null), "jsbcSounds").listFiles();
        Arrays.sort(takes); // named by the time they were made
        // After sorting, the last take is the newest one, the one just recorded.
        File take = takes[takes.length - 1];
        FileOutputStream out = new FileOutputStream(take); // what the microphone would have given
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        return take;
    }

    /** The user grants what the screen asked for with that request code; the answer comes back as Android sends it. */
    private static void answerPermissions(Activity activity, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The support library's FragmentActivity puts extra bits above the low 16 for requests
        // made from a fragment, so only the low 16 bits are compared.
        assertEquals(requestCode, request.requestCode & 0xffff);
        // Robolectric records the permission request as a started activity, and taking it gives
        // the intent to answer.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        grant(request.requestedPermissions);
        // The result carries the permission names and one result per name; the zeros of a new int
        // array equal PERMISSION_GRANTED, so every permission is granted.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]));
        // Idling with zero duration runs the callbacks that the result posted.
        idle(Duration.ZERO);
    }

    private static void grant(String... permissions) {
        // Permissions are granted on the application shadow, so every activity in the test sees
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private Store.Post newestPost() {
        // The first post in the store's list is taken as the newest.
        return server.store().posts().get(0);
    }

    /** A copy of a seed file in the app's storage, as a file on the device. */
    private static String deviceFile(String name) throws Exception {
        // The seed file is read from a path relative to the working directory and copied into app
        // storage under its own name; the absolute path is what the provider's rows return.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.copy(new File("stubs/server/stubserver/files/" + name).toPath(), file.toPath());
        return file.getAbsolutePath();
    }

    /** The device's media store: one row per path in rows, in column (_data unless a test changes it). */
    public static class MediaProvider extends ContentProvider {
        static String[] rows = new String[0];
        static String column;
        static Cursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{column});
            for (String row : rows) {
                cursor.addRow(new Object[]{row});
            }
            last = cursor;
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
