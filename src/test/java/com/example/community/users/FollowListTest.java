/*
 * Drives user 1's page as viewer 2 (小红) through Robolectric and checks the two lists that its
 * counts open against the test server's store. The fan count is clicked, and the FollowActivity
 * intent that the page fired is captured and built by hand. The rows are then read as visible
 * text. Following and unfollowing from a row is checked both on the button and in the server's
 * follow records, and then the follows count opens the second list.
 */
package com.example.community.users;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.FollowActivity;
import com.example.community.activity.UserDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fans and follows lists: opened from a user page's counts, with follow and unfollow on each row. */
@Config(qualifiers = "w400dp-h1400dp")
public class FollowListTest extends AppTest {

    @Test
    public void countsOpenListsWhoseRowsFollow() {
        signedIn("2", "小红");
        final FragmentActivity page = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("uid", "1")).setup().get();
        waitFor(() -> text(page, R.id.tv_fan_count).equals("3"));

        page.findViewById(R.id.ll_fan).performClick();
        // Robolectric records started activities rather than launching them, so the intent that
        // the click fired is taken from the page's shadow and built here.
        final FragmentActivity fans = Robolectric.buildActivity(FollowActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        waitFor(() -> visibleTexts(fans).contains("小红"));
        // newest fan first; no button on the viewer's own row
        assertEquals(Arrays.asList("粉丝", "小丽", "美食专栏作者", "关注", "小刚", "关注", "小红"),
                visibleTexts(fans).subList(1, 8));

        // findViewById returns the first tv_follow in the view tree, which is 小丽's because hers is
        // the first row and it carries a button.
        fans.findViewById(R.id.tv_follow).performClick(); // 小丽's row
        waitFor(() -> text(fans, R.id.tv_follow).equals("取消关注"));
        assertTrue(server.store().follows("2", "4"));
        fans.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> text(fans, R.id.tv_follow).equals("关注"));
        assertFalse(server.store().follows("2", "4"));

        page.findViewById(R.id.ll_follow).performClick();
        final FragmentActivity follows = Robolectric.buildActivity(FollowActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        waitFor(() -> visibleTexts(follows).contains("小红"));
        assertEquals(Arrays.asList("关注的人", "小刚", "关注", "小红"), visibleTexts(follows).subList(1, 5));
    }
}
