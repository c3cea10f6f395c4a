package com.example.community.users;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.UserDetailsActivity;
import com.example.community.activity.fragment.RecommendFragment;
import com.example.community.activity.fragment.UserPhotoFragment;
import com.example.community.model.biz.CommunityBiz;
import com.example.community.view.ImagesDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user page: from a feed row's avatar, its header, follow and unfollow, and the three tabs. */
@Config(qualifiers = "w400dp-h1400dp")
public class UserPageTest extends AppTest {

    @Test
    public void avatarOpensPageWithHeaderFollowAndTabs() {
        signedIn("2", "小红");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> visibleTexts(main).contains("今天的晚霞太美了！"));
        main.findViewById(R.id.ri_header).performClick(); // the newest post, 小明's
        final FragmentActivity page = Robolectric.buildActivity(UserDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ImageView) page.findViewById(R.id.image_bg)).getDrawable() != null); // the blurred avatar
        List<String> texts = visibleTexts(page);
        assertEquals(Arrays.asList("小明", "官方认证：社区摄影达人", "已关注", "2", "关注", "3", "粉丝", "Lv5", "资深达人",
                "发布", "相册", "资料"), texts.subList(0, 12));
        // 发布: his posts only (the newest post of all after his is 小丽's)
        assertTrue(texts.toString(), texts.contains("今天的晚霞太美了！") && !texts.contains("小丽"));

        page.findViewById(R.id.tv_join).performClick();
        waitFor(() -> text(page, R.id.tv_join).equals("关注") && text(page, R.id.tv_fan_count).equals("2"));
        assertFalse(server.store().follows("2", "1"));
        page.findViewById(R.id.tv_join).performClick();
        waitFor(() -> text(page, R.id.tv_join).equals("已关注") && text(page, R.id.tv_fan_count).equals("3"));
        assertTrue(server.store().follows("2", "1"));
        // unfollowed elsewhere, the page follows the server on a pull to refresh and can follow again
        CommunityBiz.getInstance().cancelFollow(page, "1", 2, (code, info, data) -> { });
        waitFor(() -> !server.store().follows("2", "1"));
        pullToRefresh(page.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> text(page, R.id.tv_join).equals("关注") && text(page, R.id.tv_fan_count).equals("2"));
        page.findViewById(R.id.tv_join).performClick();
        waitFor(() -> server.store().follows("2", "1"));

        // 相册: one row a post with pictures, newest first, labelled by its day; a tap opens the viewer
        tab(page, "相册");
        final String day = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(server.store().post(17).createTime * 1000L));
        waitFor(() -> visibleTexts(page).stream().anyMatch(t -> t.startsWith(day)));
        ((View) album(page).findViewById(R.id.ll_top).getParent()).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof ImagesDialog && viewer.isShowing());
        assertEquals(Collections.singletonList(server.store().post(25).images.get(0).get("imageUrl")),
                ((ImagesDialog) viewer).images);
        viewer.dismiss();

        tab(page, "资料");
        String birthday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(server.store().user("1").birthday * 1000L));
        waitFor(() -> visibleTexts(page).containsAll(Arrays.asList("男", birthday, "江苏省南京市玄武区")));
    }

    /** A pull to refresh of the posts empties the list at once, so a scroll before the reply meets no row that is gone. */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void postsPulledToRefreshScrollBeforeTheReply() {
        final FragmentActivity page = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("uid", "1")).setup().get();
        waitFor(() -> visibleTexts(page).contains("今天的晚霞太美了！"));
        XRecyclerView posts = tabPage(page, f -> f instanceof RecommendFragment).getView().findViewById(R.id.recyclerview);
        posts.refresh();
        posts.scrollBy(0, 2000);
        waitFor(() -> visibleTexts(page).contains("今天的晚霞太美了！"));
    }

    /** Taps the tab and lets the pager's scroll run to its end (nothing draws under Robolectric). */
    private static void tab(FragmentActivity page, String title) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tablayout)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (title.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
                strip.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = page.findViewById(R.id.viewPager);
        pager.computeScroll();
        pager.computeScroll();
    }

    private static View album(FragmentActivity page) {
        return tabPage(page, f -> f instanceof UserPhotoFragment).getView();
    }
}
