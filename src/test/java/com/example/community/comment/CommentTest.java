/*
 * Drives the comment flow end to end under Robolectric against the test server. Each test opens a
 * post's detail or its comment list, signs in through the sign-in screen when the comment bar
 * asks, fills the comment dialog with text, an emoji, a sticker or a picked photo, sends it, then
 * checks both the screen and the comment the server stored for post 25. newestComment reads the
 * last stored comment of that post, so each check has to follow its own send. The last test checks
 * how sticker sync applies new, replaced and removed statuses to the local database.
 */
package com.example.community.comment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.DetailsActivity;
import com.example.community.activity.DetailsListActivity;
import com.example.community.model.CommDialogPhotoBean;
import com.example.community.model.biz.CommunityBiz;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Json;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment dialog, from the post detail and from the comment list screen. */
@Config(qualifiers = "w400dp-h1400dp")
public class CommentTest extends AppTest {

    @Test
    public void commentWithEmojiStickerOrPhotoFromDetail() throws Exception {
        // The dialog is opened with a sign-in first; the sticker comment is then stored under uid
        // 2, the user who signed in here.
        DetailsActivity detail = openDetailFromHome();
        Dialog dialog = openDialog(detail, "小红");
        type(dialog, "好看");
        // Opens the emoji panel; the tap on its first cell inserts that emoji at the cursor.
        dialog.findViewById(R.id.iv_show_image).performClick();
        cell(dialog, 0).performClick();                        // the first emoji of EmojiList.json
        EditText edit = dialog.findViewById(R.id.reply_edittext);
        // After the insertion the cursor sits at the end, so more typing goes after the emoji.
        assertEquals(edit.length(), edit.getSelectionStart());  // typing goes on after it
        dialog.findViewById(R.id.tv_gif).performClick();
        cell(dialog, 0).performClick();                        // the first sticker synced from the server
        dialog.findViewById(R.id.tv_send_out).performClick();
        // The sent text carries the emoji after the typed words, while the sticker is sent as an
        // image URL under the server's files path.
        waitFor(() -> shownTexts(detail).contains("好看\uD83D\uDE00"));
        Store.Comment sticker = newestComment();
        assertEquals("2", sticker.uid);
        assertEquals(Collections.singletonList(server.baseUrl() + "files/sticker_1.gif"), sticker.imgs);

        // The user is already signed in, so null skips the sign-in step.
        dialog = openDialog(detail, null);
        type(dialog, "原图");
        byte[] photo = attachPhoto(detail, dialog);
        dialog.findViewById(R.id.tv_send_out).performClick();
        waitFor(() -> shownTexts(detail).contains("原图"));
        // The photo must have been uploaded byte for byte and be the comment's only image.
        assertUploaded(photo, newestComment());
    }

    @Test
    public void commentWithPhotoFromListThenDetailReloads() throws Exception {
        DetailsActivity detail = openDetailFromHome();
        // The reply icon starts the comment list for a result, which is how the detail learns
        // later that it should reload.
        detail.findViewById(R.id.iv_reply).performClick();
        // The captured intent both builds the list screen and is handed back in receiveResult
        // below.
        Intent listIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        DetailsListActivity list = Robolectric.buildActivity(DetailsListActivity.class, listIntent).setup().get();
        waitFor(() -> shownTexts(list).contains("好美的晚霞！"));
        Dialog dialog = openDialog(list, "小丽");
        type(dialog, "我也拍了一张");
        byte[] photo = attachPhoto(list, dialog);
        dialog.findViewById(R.id.tv_send_out).performClick();
        waitFor(() -> shownTexts(list).contains("我也拍了一张"));
        // The new comment belongs to the user signed in on this screen, whom the server stores as
        // uid 4.
        assertEquals("4", newestComment().uid);
        assertUploaded(photo, newestComment());

        list.finish();
        // Finishing the list and delivering its result code to the detail makes the detail load
        // its comments again, so the new comment shows there too.
        shadowOf(detail).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
        waitFor(() -> shownTexts(detail).contains("我也拍了一张"));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void listLoadsRepliesTenAPage() {
        for (int i = 1; i <= 7; i++) {
            server.store().saveComment(Json.obj("extraId", 25, "commentContent", "第" + i + "条"), "3");
        }
        DetailsListActivity list = Robolectric.buildActivity(DetailsListActivity.class,
                new Intent().putExtra("postId", 25)).setup().get();
        // The last added reply showing means page 1 has arrived.
        waitFor(() -> shownTexts(list).contains("第7条"));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        cutNetwork();
        rows.scrollBy(0, 10000);                               // page 2 fails: the next load asks for it again
        // The loading footer appears as soon as the end is reached and goes away once the failed
        // request comes back.
        assertTrue(shownTexts(list).contains("正在加载..."));
        waitFor(() -> !shownTexts(list).contains("正在加载..."));
        // With the server reachable again, scrolling up a little and down again triggers the
        // end-of-list load until page 2 shows.
        pointAppAt(server);
        waitFor(() -> {                                        // the 11th reply comes with page 2
            rows.scrollBy(0, -50);
            rows.scrollBy(0, 10000);
            return shownTexts(list).contains("好美的晚霞！");
        });
    }

    @Test
    public void sendNeedsTextAndStickerTabFollowsSetting() {
        // A zero here hides the sticker tab, and it is set before the screen is built.
        MyApplication.appVersionBean.isShowExpression = 0;
        DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("id", 25)).setup().get();
        Dialog dialog = openDialog(detail, "小红");
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_gif).getVisibility());
        TextView send = dialog.findViewById(R.id.tv_send_out);
        // Send stays disabled for empty or whitespace-only text, turns on as soon as a visible
        // character is typed, and turns off again when the text is cleared.
        assertFalse(send.isEnabled());
        type(dialog, "   ");
        assertFalse(send.isEnabled());
        type(dialog, "好");
        assertTrue(send.isEnabled());
        type(dialog, "");
        assertFalse(send.isEnabled());
    }

    @Test
    public void removedPhotoPostsTextOnly() throws Exception {
        DetailsListActivity list = Robolectric.buildActivity(DetailsListActivity.class,
                new Intent().putExtra("postId", 25)).setup().get();
        Dialog dialog = openDialog(list, "小红");
        attachPhoto(list, dialog);
        // Removes the photo from the dialog's selection strip before sending.
        dialog.findViewById(R.id.iv_delete).performClick();
        type(dialog, "算了，不发图");
        dialog.findViewById(R.id.tv_send_out).performClick();
        waitFor(() -> shownTexts(list).contains("算了，不发图"));
        // The text is sent, but with no image attached.
        assertTrue(newestComment().imgs.isEmpty());
    }

    @Test
    public void stickerSyncAppliesServerStatuses() {
        syncStickers();                                        // first sync: everything, in bulk
        // Local order follows orderIndex, so this checks both which stickers are kept and their
        // order.
        assertEquals(urls("sticker_1.gif", "sticker_2.gif", "sticker_3.gif", "sticker_4.gif"), localStickers());

        server.store().addSticker("再见", "sticker_5.gif");    // status 0: new
        server.store().changeSticker(1, 1, "sticker_1b.gif");  // status 1: replaced
        server.store().changeSticker(3, -1, "sticker_3.gif");  // status -1: removed
        syncStickers();
        // The replaced sticker keeps its place, the removed one is gone and the new one comes
        // last.
        assertEquals(urls("sticker_1b.gif", "sticker_2.gif", "sticker_4.gif", "sticker_5.gif"), localStickers());
        syncStickers();                                        // nothing newer: unchanged
        assertEquals(urls("sticker_1b.gif", "sticker_2.gif", "sticker_4.gif", "sticker_5.gif"), localStickers());
    }

    // ---------------------------------------------------------------- helpers

    private DetailsActivity openDetailFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home list shows the post once the first feed arrives; tapping its row starts the
        // detail, which is then built from the captured intent.
        waitFor(() -> shownTexts(main).contains("今天的晚霞太美了！"));
        rowOf(viewWithText(main.getWindow().getDecorView(), "今天的晚霞太美了！")).performClick();
        DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for a text from the detail's loaded content, so the post and its comments are on
        // screen before the test goes on.
        waitFor(() -> shownTexts(detail).contains("表情走一个"));
        return detail;
    }

    /** Taps the comment bar, signing in as userName on the sign-in screen first when one is given. */
    private static Dialog openDialog(Activity screen, String userName) {
        // When nobody is signed in, the first tap on the comment bar starts the sign-in screen
        // instead; once signInThrough has handed back its result, a second tap opens the dialog.
        screen.findViewById(R.id.view_input).performClick();
        if (userName != null) {
            signInThrough(screen, userName);
            screen.findViewById(R.id.view_input).performClick();
        }
        // The dialog returned is the latest one shown, so the helper relies on no other dialog
        // opening after the tap.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.reply_edittext)).setText(text);
    }

    /** A cell of the emoji / sticker page on show. */
    private static View cell(Dialog dialog, int index) {
        ViewPager pager = dialog.findViewById(R.id.viewpager);
        // The pager's page and its grid rows are created on later looper passes, so this waits
        // until the requested index exists in the pager's first child view.
        waitFor(() -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview)).getChildCount() > index);
        return ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview)).getChildAt(index);
    }

    /** Puts a picture on disk and hands it back from the picker the dialog opens, as the picker does. */
    private static byte[] attachPhoto(Activity screen, Dialog dialog) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG written to the cache dir is a real file the dialog can read and upload; its
        // bytes are kept for the comparison after upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        // Granting read permission lets the photo button go on to start the picker.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.iv_show_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker's answer is RESULT_OK with the file path in select_result, the extra the
        // dialog reads the picked files from.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(file.getPath()))));
        // The selection strip becomes visible once a photo is attached.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_select_image).getVisibility());
        return png.toByteArray();
    }

    private void assertUploaded(byte[] photo, Store.Comment comment) {
        String prefix = server.baseUrl() + "files/";
        assertEquals(1, comment.imgs.size());
        assertTrue(comment.imgs.get(0).startsWith(prefix));
        // The stored URL is the files prefix plus an upload key; cutting off the prefix gives the
        // key the server's uploaded bytes are fetched by.
        assertArrayEquals(photo, server.uploadedFile(comment.imgs.get(0).substring(prefix.length())));
    }

    private Store.Comment newestComment() {
        // The comments of post 25 come in stored order, so the last one is taken as the newest.
        List<Store.Comment> comments = server.store().comments(25);
        return comments.get(comments.size() - 1);
    }

    private static void syncStickers() {
        // A one-element array lets the callback set the flag, since locals captured by a lambda
        // must be effectively final.
        boolean[] done = {false};
        // Any result, success or failure, counts as done; the assertions then read the local
        // table.
        CommunityBiz.getInstance().getAppemoticons(RuntimeEnvironment.getApplication(), (code, msg, data) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    private static List<String> localStickers() {
        List<String> urls = new ArrayList<>();
        // Reads the stickers stored in the local LitePal table, in orderIndex order.
        for (CommDialogPhotoBean bean : LitePal.order("orderIndex asc").find(CommDialogPhotoBean.class)) {
            urls.add(bean.url);
        }
        return urls;
    }

    private List<String> urls(String... files) {
        List<String> urls = new ArrayList<>();
        for (String file : files) {
            // Expected URLs are built the way the server serves files: its base URL plus files/
            // plus the file name.
            urls.add(server.baseUrl() + "files/" + file);
        }
        return urls;
    }
}
