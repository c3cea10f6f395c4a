/*
 * Drives the 推荐 feed of the start activity against the test server. It gathers the kinds of row
 * holders seen while swiping, opens a post's detail screen from its row, and checks that a like
 * first asks for sign-in, then counts once on screen and on the server.
 */
package com.example.community.feed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.example.community.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 推荐 feed's rows and their actions, from the start activity. */
public class RecommendFeedTest extends FeedTest {

    @Test
    public void feedShowsEveryRowTypeOpensPostAndLikesAfterSignIn() {
        final MainActivity activity = startHome();
        RecyclerView list = list(activity);
        Set<String> holders = new HashSet<>();
        // Eight swipes of 300 pixels; before each one, the simple class name of every row holder
        // then on screen goes into the set, so a row type counts if it showed at any point.
        for (int i = 0; i < 8; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                holders.add(list.getChildViewHolder(list.getChildAt(c)).getClass().getSimpleName());
            }
            swipeUp(list, 300);
        }
        // The set itself is the failure message, so a missing type shows beside the ones that were
        // seen.
        assertTrue(holders.toString(), holders.containsAll(java.util.Arrays.asList(
                "MoreImageHolder", "TextHolder", "LiveHolder", "CommVideoHolder")));

        // The tap on the row starts the detail screen; its intent must carry the post id 9 and the
        // topic id 2.
        scrollTo(list, "手把手教你做糖醋排骨。").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.community.activity.DetailsActivity", detail.getComponent().getClassName());
        assertEquals(9, detail.getIntExtra("id", 0));
        assertEquals(2, detail.getIntExtra("topic_id", 0));

        // signed out, a like asks for sign-in first and sends nothing
        row(list, "手把手教你做糖醋排骨。").findViewById(R.id.tv_like_count).performClick();
        // The sign-in screen is started for a result with request code 200; the test then signs in
        // as 小红 through it.
        assertEquals(200, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        signInThrough(activity, "小红");

        // the home reloads for the signed-in user; her like counts on screen and on the server
        waitFor(() -> row(list(activity), "苏州的生煎和奥灶面。") != null);
        // The row is looked up again through a fresh list(activity), as the home has reloaded
        // since.
        final TextView like = row(list(activity), "苏州的生煎和奥灶面。").findViewById(R.id.tv_like_count);
        assertEquals("0", like.getText().toString());
        like.performClick();
        waitFor(() -> "1".contentEquals(like.getText()));
        // The server's likes for post 23 must hold the user id "2".
        assertTrue(server.store().post(23).likes.contains("2"));
        like.performClick();
        // A second tap on the like only shows the toast: the count stays 1 on screen and the
        // server holds a single like.
        waitFor(() -> "已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", like.getText().toString());
        assertEquals(1, server.store().post(23).likes.size());
    }
}
