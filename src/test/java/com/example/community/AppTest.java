package com.example.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.model.user.UserInfoBean;
import com.android.jsbcmasterapp.user.activity.LoginActivity;
import com.android.jsbcmasterapp.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the stand-in server on a free port, the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void pointAppAt(StubServer server) {
        String base = server.baseUrl();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", base)
                .putString("qiniu_upload_host", base + "qiniu")
                .putString("qiniu_domain", base + "files/")
                .putString("amap_host", base + "amap")
                .putString("amap_key", "test-key")
                .commit();
        Urls.initUrls();
    }

    /** Cuts the app off from the server: its requests go to a port where nothing listens. */
    public static void cutNetwork() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://localhost:1/").commit();
        Urls.initUrls();
    }

    /** A load-more at the list's end that fails without the network, then load-mores with it until {@code loaded} holds. */
    public void loadMoreAfterAFailure(final RecyclerView list, final Callable<Boolean> loaded) {
        cutNetwork();
        list.scrollBy(0, 100000);
        pointAppAt(server);
        waitFor(() -> {
            list.scrollBy(0, -500);
            list.scrollBy(0, 100000);
            return loaded.call();
        });
    }

    /** Runs the main looper until the condition holds (the HTTP calls answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** The user as LoginActivity stores it after the server signed them in. */
    public static void signedIn(String uid, String name) {
        Utils.saveData(RuntimeEnvironment.getApplication(), "uid", uid);
        Utils.saveData(RuntimeEnvironment.getApplication(), "username", name);
        MyApplication.userInfoBean = new UserInfoBean();
        MyApplication.userInfoBean.userId = uid;
        MyApplication.userInfoBean.userName = name;
    }

    /** Signs in as {@code name} on the sign-in screen the host has just started, and hands its result back. */
    public static void signInThrough(Activity host, String name) {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        shadowOf(host).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull on a SwipeRefreshLayout ends in: its listener's onRefresh. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the activity's screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, true);
        return texts;
    }

    /** The texts of the shown views, lists' laid-out rows off the screen included, in view order. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, false);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, onScreen);
            }
        }
    }

    /** The text of the activity's view with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text in the composer (the post editor). */
    public static void type(Activity composer, String text) {
        ((EditText) composer.findViewById(R.id.et_content)).setText(text);
    }

    /** Taps the composer's send button (the title bar's right-hand view). */
    public static void tapPost(Activity composer) {
        ((ViewGroup) composer.findViewById(R.id.ll_bar_right)).getChildAt(0).performClick();
    }

    /** The first shown view under root that shows exactly the text, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tab page (a pager's fragment) of the screen's fragment that matches. */
    public static Fragment tabPage(FragmentActivity screen, Predicate<Fragment> which) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (which.test(f)) {
                return f;
            }
        }
        throw new AssertionError("no such page");
    }

    /** The list row holding the view. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The row on screen whose text (tv_content) is content, or null. */
    public static View row(RecyclerView list, String content) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_content);
            if (text != null && content.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
