package com.example.community.feed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.utils.PlayerUtils;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.fragment.RecommendFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The feed tests' common steps: the home from the start activity, its 推荐 list and its rows. */
@Config(qualifiers = "w400dp-h1400dp")
public abstract class FeedTest extends AppTest {

    @Before
    public void resetPlayer() {
        // static state of the host app outlives a test in the same sandbox
        PlayerUtils.getInstance().release();
        MyApplication.automaticallPlay = 0;
    }

    @After
    public void stopPlayer() {
        PlayerUtils.getInstance().release();
    }

    /** The start activity with the 推荐 feed's first page on screen. */
    static MainActivity startHome() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> row(list(activity), "今天的晚霞太美了！") != null);
        return activity;
    }

    /** The list of the home's feed tab of this type (1 推荐, 2 关注). */
    static RecyclerView list(MainActivity activity, int type) {
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                if (page instanceof RecommendFragment && page.getArguments().getInt("type") == type && page.getView() != null) {
                    return page.getView().findViewById(R.id.recyclerview);
                }
            }
        }
        return null;
    }

    static RecyclerView list(MainActivity activity) {
        return list(activity, 1);
    }

    /** A user's swipe up by dy pixels, to where it stops. */
    static void swipeUp(RecyclerView list, int dy) {
        list.smoothScrollBy(0, dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // at the end of the list the next page may be on its way: give the server time to answer
        long end = System.currentTimeMillis() + 3000;
        while (!list.canScrollVertically(1) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Swipes up until the row is on screen. */
    static View scrollTo(RecyclerView list, String content) {
        for (int i = 0; i < 30 && row(list, content) == null; i++) {
            swipeUp(list, 300);
        }
        waitFor(() -> row(list, content) != null);
        return row(list, content);
    }

    static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
