/*
 * Exercises the screen that lists every topic. It checks each row's name and participant count,
 * and a pull to refresh that brings in a topic added on the server. It also opens a topic from a
 * row, and pages ten topics at a time with load-more and refresh.
 */
package com.example.community.groups;

import com.example.community.R;
import com.example.community.activity.TopicActivity;
import com.example.community.activity.TopicMoreActivity;
import com.example.community.activity.fragment.TopicMoreFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list of all topics. */
public class TopicMoreTest extends GroupsTest {

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void allTopicsFromHomeRefreshAndOpenATopic() {
        // Index -1 taps the view tv_topic_more itself once 周末去哪儿 shows on the home; open checks
        // that the intent targets the topic list.
        final TopicMoreActivity more = open(TopicMoreActivity.class, tapOnHome(R.id.tv_topic_more, -1, "周末去哪儿"));
        final XRecyclerView list = more.findViewById(R.id.recyclerview);
        waitFor(() -> visibleTexts(more).contains("读书笔记"));
        assertTrue(visibleTexts(more).contains("话题"));
        // The row's visible texts in view order: the name, then the participant count.
        assertEquals(Arrays.asList("家乡美食", "4人参与讨论"), texts(rowShowing(list, "家乡美食")));

        // Added on the server after the first load, so 新年愿望 can only show once the refresh has
        // fetched the list again.
        server.store().addGroup(false, "新年愿望");
        list.refresh();
        waitFor(() -> visibleTexts(more).contains("新年愿望"));

        rowShowing(list, "家乡美食").performClick();
        // The row's tap starts the topic page; open checks its class before building it.
        final TopicActivity topic = open(TopicActivity.class, shadowOf(more).getNextStartedActivity());
        waitFor(() -> visibleTexts(topic).containsAll(Arrays.asList("家乡美食", "晒晒你家乡的味道", "最新")));
    }

    /** Ten topics a page: load-more appends the next page, pull to refresh starts again from the first. */
    @Test
    public void topicsPageTenAtATime() {
        // Twelve topics, 话题4 to 话题15, are added to the three already there: the first page holds
        // 10 and load-more brings the last 5, giving 15.
        for (int i = 4; i <= 15; i++) {
            server.store().addGroup(false, "话题" + i);
        }
        TopicMoreActivity more = Robolectric.buildActivity(TopicMoreActivity.class).setup().get();
        // The fragment is fetched from R.id.home_content only to read its adapter's item count.
        final TopicMoreFragment fragment = (TopicMoreFragment) more.getSupportFragmentManager().findFragmentById(R.id.home_content);
        final XRecyclerView list = more.findViewById(R.id.recyclerview);
        waitFor(() -> fragment.topicMoreAdapter.getItemCount() == 10);
        // a load-more that fails without the network is asked for again, and brings the same page
        loadMoreAfterAFailure(list, () -> fragment.topicMoreAdapter.getItemCount() == 15);
        // A scroll far past the end, so that the last row, 话题15, is laid out.
        list.scrollBy(0, 100000);
        waitFor(() -> visibleTexts(more).contains("话题15"));
        // The refresh starts again from the first page, so the count drops from 15 back to 10.
        list.refresh();
        waitFor(() -> fragment.topicMoreAdapter.getItemCount() == 10);
    }
}
