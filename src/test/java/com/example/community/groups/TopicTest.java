package com.example.community.groups;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.example.community.R;
import com.example.community.activity.PostingDetailActivity;
import com.example.community.activity.TopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.Json;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic page. */
@Config(qualifiers = "w400dp-h1400dp")
public class TopicTest extends GroupsTest {

    @Test
    public void topicFromHomeShowsHeaderBothTabsAndRefreshes() {
        final TopicActivity topic = open(TopicActivity.class, tapOnHome(R.id.topic_recyclerview, 0, "周末去哪儿"));
        waitFor(() -> visibleTexts(topic).contains("这个周末去中山陵爬山，有一起的吗？"));
        List<String> texts = visibleTexts(topic);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("周末去哪儿", "分享你的周末好去处", "1人关注", "4篇发布", "关注", "最新", "最热")));
        // 最新: newest first (post 21, then 14)
        assertTrue(texts.indexOf("这个周末去中山陵爬山，有一起的吗？") < texts.indexOf("秦淮河夜景。"));

        ((ViewPager) topic.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        waitFor(() -> {
            List<String> hot = visibleTexts(topic);
            // 最热: post 4 (3 likes), then 14 (2 likes)
            return hot.contains("秦淮河夜景。") && hot.indexOf("周末带娃去了植物园，四张图记录一天。") < hot.indexOf("秦淮河夜景。")
                    && hot.indexOf("周末带娃去了植物园，四张图记录一天。") >= 0;
        });

        server.store().follow(Json.obj("followId", "2001", "followType", 0), "2");
        pullToRefresh(topic.findViewById(R.id.swipe_refresh_layout));
        // the refreshed header makes the pages anew; without the network the 最热 page's first request fails, and it offers a reload
        cutNetwork();
        waitFor(() -> visibleTexts(topic).contains("2人关注") && hot(topic).getView().findViewById(R.id.ll_no_net).isShown());
        pointAppAt(server);
        hot(topic).getView().findViewById(R.id.tv_reload).performClick();
        waitFor(() -> visibleTexts(topic).contains("秦淮河夜景。"));
    }

    /** The topic page's 最热 page. */
    private static Fragment hot(TopicActivity topic) {
        return tabPage(topic, f -> f.getArguments().getInt("type") == 4);
    }

    /** 最热 pages by number: a load-more that fails without the network brings the same page when asked again. */
    @Test
    public void hotLoadMoreAfterAFailureBringsTheSamePage() {
        for (Store.Post p : server.store().posts()) {
            p.topicId = 13;
        }
        final TopicActivity topic = open(TopicActivity.class, new Intent()
                .setClassName("com.example.community", TopicActivity.class.getName()).putExtra("id", 13));
        waitFor(() -> visibleTexts(topic).contains("25篇发布"));
        ((ViewPager) topic.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        final RecyclerView list = hot(topic).getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1 + 10 + 1); // refresh header, rows, footer
        loadMoreAfterAFailure(list, () -> list.getAdapter().getItemCount() == 1 + 20 + 1);
    }

    /** A description longer than three lines shows three, with the expand toggle, though it came before the first layout. */
    @Test
    public void longDescriptionShowsCollapsedWithItsToggle() {
        Store.Group g = server.store().addGroup(false, "长话题");
        g.description = "第一行\n第二行\n第三行\n第四行\n第五行";
        ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class, new Intent()
                .setClassName("com.example.community", TopicActivity.class.getName()).putExtra("id", g.id)).create().start();
        final TopicActivity topic = controller.get();
        waitFor(() -> text(topic, R.id.tv_title).equals("长话题"));
        controller.resume().visible();
        waitFor(() -> topic.findViewById(R.id.tv_open).isShown());
        assertEquals(3, ((TextView) topic.findViewById(R.id.tv_content)).getMaxLines());
    }

    /** Opened from a post's topic label; following signs in first, then follows and unfollows on the server. */
    @Test
    public void followFromAPostsTopicLabelSignsInFirst() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> visibleTexts(main).contains("苏州的生煎和奥灶面。"));
        viewWithText(main.findViewById(R.id.viewPager), "家乡美食").performClick();
        final TopicActivity topic = open(TopicActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> visibleTexts(topic).contains("1人关注"));

        topic.findViewById(R.id.tv_join).performClick();
        signInThrough(topic, "小明");
        topic.findViewById(R.id.tv_join).performClick();
        waitFor(() -> visibleTexts(topic).containsAll(Arrays.asList("已关注", "2人关注")));
        assertTrue(server.store().follows("1", "2002"));

        topic.findViewById(R.id.tv_join).performClick();
        waitFor(() -> visibleTexts(topic).containsAll(Arrays.asList("关注", "1人关注")));
        assertFalse(server.store().follows("1", "2002"));

        // followed, then unfollowed elsewhere: a pull to refresh shows the topic as not followed, and a tap follows again
        topic.findViewById(R.id.tv_join).performClick();
        waitFor(() -> server.store().follows("1", "2002"));
        server.store().cancelFollow(Json.obj("followId", "2002", "followType", 0), "1");
        pullToRefresh(topic.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> visibleTexts(topic).contains("1人关注") && text(topic, R.id.tv_join).equals("关注"));
        topic.findViewById(R.id.tv_join).performClick();
        waitFor(() -> server.store().follows("1", "2002"));
    }

    /** Taking part signs in first, then opens the composer on the topic, and the post goes into it. */
    @Test
    public void takePartSignsInFirstThenPostsIntoTheTopic() {
        final TopicActivity topic = open(TopicActivity.class, new Intent()
                .setClassName("com.example.community", TopicActivity.class.getName()).putExtra("id", 13));
        waitFor(() -> visibleTexts(topic).contains("读书笔记"));
        topic.findViewById(R.id.iv_open_upload).performClick();
        signInThrough(topic, "小红");

        topic.findViewById(R.id.iv_open_upload).performClick();
        final PostingDetailActivity composer = open(PostingDetailActivity.class, shadowOf(topic).getNextStartedActivity());
        assertEquals("读书笔记", text(composer, R.id.tv_choice_topic));
        writePost(composer, "《活着》读完了。");
        waitFor(() -> server.store().posts().get(0).content.equals("《活着》读完了。"));
        assertEquals(13, server.store().posts().get(0).topicId);
        assertEquals("2", server.store().posts().get(0).uid);
    }
}
