/*
 * Exercises the screen that lists every circle: each row's name, member count and post count, and
 * ten circles a page with load-more and pull to refresh. It also checks how a row's member count
 * follows a join or a leave made on the circle page that the row opens. That circle page is built
 * through an ActivityController from the intent the tap started. This lets a test destroy it and
 * then check the list, which is still alive behind it.
 */
package com.example.community.groups;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.community.R;
import com.example.community.activity.SocialCircleActivity;
import com.example.community.activity.SocialCircleMoreActivity;
import com.example.community.activity.fragment.SocialCircleMoreFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list of all circles. */
public class SocialCircleMoreTest extends GroupsTest {

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void allCirclesFromHomeOpenACircleAndShowItsNewMemberCount() {
        // Signed in as user "2", so the join tap further down needs no sign-in step.
        signedIn("2", "小红");
        // Index -1 taps the view tv_circle_more itself once 摄影圈 shows on the home; open then
        // checks that the started intent targets the list screen.
        final SocialCircleMoreActivity more = open(SocialCircleMoreActivity.class, tapOnHome(R.id.tv_circle_more, -1, "摄影圈"));
        final RecyclerView list = more.findViewById(R.id.recyclerview);
        waitFor(() -> visibleTexts(more).contains("跑步圈"));
        assertTrue(visibleTexts(more).contains("圈子"));
        // texts lists the row's visible TextViews in view order, so this checks both the order and
        // the wording.
        assertEquals(Arrays.asList("摄影圈", "2成员", "6贴子"), texts(rowShowing(list, "摄影圈")));

        rowShowing(list, "跑步圈").performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        ActivityController<SocialCircleActivity> circle = Robolectric.buildActivity(SocialCircleActivity.class, intent).setup();
        waitFor(() -> visibleTexts(circle.get()).contains("共1人已加入"));
        circle.get().findViewById(R.id.tv_join).performClick();
        waitFor(() -> visibleTexts(circle.get()).contains("共2人已加入"));
        // Ending the circle page's lifecycle here is what the list's row must react to; it has to
        // come to show 2成员 for 跑步圈.
        circle.pause().stop().destroy();
        waitFor(() -> texts(rowShowing(list, "跑步圈")).contains("2成员"));
    }

    /** The last member leaving: the broadcast carries no followers, and the row still goes to 0. */
    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void lastMemberLeavingShowsNoMembersOnTheList() {
        signedIn("3", "小刚");
        // Built directly rather than from the home; the wait on 1成员 is for 跑步圈's one member, this
        // user.
        final SocialCircleMoreActivity more = Robolectric.buildActivity(SocialCircleMoreActivity.class).setup().get();
        final RecyclerView list = more.findViewById(R.id.recyclerview);
        waitFor(() -> visibleTexts(more).contains("1成员"));
        rowShowing(list, "跑步圈").performClick();
        ActivityController<SocialCircleActivity> circle = Robolectric.buildActivity(SocialCircleActivity.class,
                shadowOf(more).getNextStartedActivity()).setup();
        // The button reads 已加入 because the user is already a member, so the tap below leaves.
        waitFor(() -> visibleTexts(circle.get()).contains("已加入"));
        circle.get().findViewById(R.id.tv_join).performClick();
        waitFor(() -> visibleTexts(circle.get()).contains("还没有人加入，快来加入吧"));
        circle.pause().stop().destroy();
        waitFor(() -> texts(rowShowing(list, "跑步圈")).contains("0成员"));
    }

    /** Ten circles a page: load-more appends the next page, pull to refresh starts again from the first. */
    @Test
    public void circlesPageTenAtATime() {
        // Twelve circles, 圈子4 to 圈子15, are added to the three already there: the first page holds
        // 10 and load-more brings the last 5, giving 15.
        for (int i = 4; i <= 15; i++) {
            server.store().addGroup(true, "圈子" + i);
        }
        SocialCircleMoreActivity more = Robolectric.buildActivity(SocialCircleMoreActivity.class).setup().get();
        // The fragment is fetched from R.id.home_content only to read its adapter's item count.
        final SocialCircleMoreFragment fragment = (SocialCircleMoreFragment) more.getSupportFragmentManager().findFragmentById(R.id.home_content);
        final XRecyclerView list = more.findViewById(R.id.recyclerview);
        waitFor(() -> fragment.adapter.getItemCount() == 10);
        // a load-more that fails without the network is asked for again, and brings the same page
        loadMoreAfterAFailure(list, () -> fragment.adapter.getItemCount() == 15);
        // A scroll far past the end, so that the last row, 圈子15, is laid out.
        list.scrollBy(0, 100000);
        waitFor(() -> visibleTexts(more).contains("圈子15"));
        // a circle of the second page opened while the refresh is on its way: the list is back to
        // its first page when the circle closes
        list.refresh();
        rowShowing(list, "圈子15").performClick();
        ActivityController<SocialCircleActivity> circle = Robolectric.buildActivity(SocialCircleActivity.class,
                shadowOf(more).getNextStartedActivity()).setup();
        // Both must hold: the refresh has cut the list back to 10, and the circle page has loaded
        // 圈子15.
        waitFor(() -> fragment.adapter.getItemCount() == 10 && visibleTexts(circle.get()).contains("圈子15"));
        circle.pause().stop().destroy();
        // Idling the main looper runs whatever closing the circle posted; the count must still be
        // 10, with no second page brought back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, fragment.adapter.getItemCount());
    }
}
