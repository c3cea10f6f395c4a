/*
 * Exercises the circle page against the test server. The first test checks its header: name,
 * description, member and post counts, member avatars and the bar colour. It then checks its 最新
 * and 最热 tabs and a pull to refresh that picks up a follow made on the server. The second test
 * starts signed out and walks a circle through sign-in, join, posting, leaving, and a leave made
 * elsewhere.
 */
package com.example.community.groups;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.community.R;
import com.example.community.activity.PostingDetailActivity;
import com.example.community.activity.SocialCircleActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle page. */
@Config(qualifiers = "w400dp-h1400dp")
public class SocialCircleTest extends GroupsTest {

    @Test
    public void circleFromHomeShowsHeaderMembersBothTabsAndRefreshes() {
        // Index 0 taps the first row of the home's circle strip once 摄影圈 shows there.
        final SocialCircleActivity circle = open(SocialCircleActivity.class, tapOnHome(R.id.circle_recyclerview, 0, "摄影圈"));
        waitFor(() -> visibleTexts(circle).contains("今天的晚霞太美了！"));
        List<String> texts = visibleTexts(circle);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("摄影圈", "用镜头记录生活的每一刻", "共2人已加入", "6篇帖子", "加入", "最新", "最热")));
        // With two members the second avatar shows and the third stays gone; after a third member
        // joins, further down, the third one shows as well.
        assertEquals(View.VISIBLE, circle.findViewById(R.id.ri_avatar_two).getVisibility());
        assertEquals(View.GONE, circle.findViewById(R.id.ri_avatar_three).getVisibility());
        // the bar takes the colour of the circle's picture (circle_1.png is mostly #F39C12)
        waitFor(() -> ((ColorDrawable) circle.findViewById(R.id.appBar).getBackground()).getColor() == 0xFFF39C12);
        // 最新: newest first (post 25, then 24)
        assertTrue(texts.indexOf("今天的晚霞太美了！") < texts.indexOf("新入手了一台胶片相机，求推荐胶卷。"));

        ((ViewPager) circle.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The wait is on a post that this test reads only from the 最热 tab, so the second page has
        // loaded before the order is checked.
        waitFor(() -> visibleTexts(circle).contains("清晨的玄武湖，湖面像一面镜子。"));
        texts = visibleTexts(circle);
        // 最热: most liked first (post 25: 3 likes, post 1: 2 likes, post 24: 1 like)
        assertTrue(texts.toString(), texts.indexOf("今天的晚霞太美了！") < texts.indexOf("清晨的玄武湖，湖面像一面镜子。"));
        assertTrue(texts.toString(), texts.indexOf("清晨的玄武湖，湖面像一面镜子。") < texts.indexOf("新入手了一台胶片相机，求推荐胶卷。"));

        // The follow is written straight into the server's store for user "3" on followId 1001, so
        // the page can only learn of it by refreshing; 共2人 becomes 共3人.
        server.store().follow(Json.obj("followId", "1001", "followType", 0), "3");
        pullToRefresh(circle.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> visibleTexts(circle).contains("共3人已加入"));
        assertEquals(View.VISIBLE, circle.findViewById(R.id.ri_avatar_three).getVisibility());
    }

    /** Join and leave sign in first; writing in the circle asks to join first, then opens the composer on it. */
    @Test
    public void joinSignsInFirstThenPostsInTheCircleAndLeaves() {
        // Opened straight on circle 3 with no user signed in.
        final SocialCircleActivity circle = open(SocialCircleActivity.class, new Intent()
                .setClassName("com.example.community", SocialCircleActivity.class.getName()).putExtra("id", 3));
        waitFor(() -> visibleTexts(circle).contains("共1人已加入"));
        circle.findViewById(R.id.tv_join).performClick();
        signInThrough(circle, "小明");

        // The join tap that led to sign-in did not join: the upload is refused with a toast and
        // starts nothing.
        circle.findViewById(R.id.iv_open_upload).performClick();
        assertEquals("请先加入该圈子再发布内容。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(circle).getNextStartedActivity());

        circle.findViewById(R.id.tv_join).performClick();
        waitFor(() -> visibleTexts(circle).containsAll(Arrays.asList("已加入", "共2人已加入")));
        // The store must record user "1" following "1003" once the button has turned to 已加入.
        assertTrue(server.store().follows("1", "1003"));
        assertEquals(View.VISIBLE, circle.findViewById(R.id.ri_avatar_two).getVisibility());

        circle.findViewById(R.id.iv_open_upload).performClick();
        // Now a member, the upload tap starts the composer; open checks its class, and writePost
        // types the text and taps send.
        writePost(open(PostingDetailActivity.class, shadowOf(circle).getNextStartedActivity()), "五公里打卡");
        // The newest post comes first in the store's list, so index 0 is the one just sent; its
        // topicId must be 3, the circle's id from the intent.
        waitFor(() -> server.store().posts().get(0).content.equals("五公里打卡"));
        assertEquals(3, server.store().posts().get(0).topicId);

        // A third tap leaves: the button goes back to 加入, the count to 1 and the second avatar to
        // gone.
        circle.findViewById(R.id.tv_join).performClick();
        waitFor(() -> visibleTexts(circle).containsAll(Arrays.asList("加入", "共1人已加入")));
        assertFalse(server.store().follows("1", "1003"));
        assertEquals(View.GONE, circle.findViewById(R.id.ri_avatar_two).getVisibility());

        // joined, then left elsewhere: a pull to refresh shows the circle as not joined
        circle.findViewById(R.id.tv_join).performClick();
        waitFor(() -> server.store().follows("1", "1003"));
        // The leave is made on the server only, behind the page's back, so the page still shows
        // the joined state until the refresh.
        server.store().cancelFollow(Json.obj("followId", "1003", "followType", 0), "1");
        pullToRefresh(circle.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> visibleTexts(circle).containsAll(Arrays.asList("加入", "共1人已加入")));
    }
}
