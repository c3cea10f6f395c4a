/*
 * Starts the main activity, waits until the seeded feed text is on screen, and checks that the
 * circle, topic and feed-tab titles show. It then changes the newest post's text in the server's
 * store and pulls to refresh until the new text appears.
 */
package com.example.community.home;

import com.android.jsbcmasterapp.MainActivity;
import com.example.community.AppTest;
import com.example.community.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertTrue;

/** The community home from the start activity. */
@Config(qualifiers = "w400dp-h1400dp")
public class CommunityHomeTest extends AppTest {

    @Test
    public void homeShowsCirclesTopicsAndFeedAndReloadsOnPull() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> visibleTexts(activity).contains("今天的晚霞太美了！"));
        List<String> texts = visibleTexts(activity);
        for (String title : new String[]{"摄影圈", "美食圈", "跑步圈", "周末去哪儿", "家乡美食", "读书笔记", "推荐", "关注"}) {
            assertTrue(title + " in " + texts, texts.contains(title));
        }

        // The post is changed after the first load, so its new text can only appear if the pull
        // really fetches the feed again.
        Store.Post newest = server.store().post(25);
        newest.content = "晚霞之后是满天星。";
        pullToRefresh(activity.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> visibleTexts(activity).contains("晚霞之后是满天星。"));
    }
}
