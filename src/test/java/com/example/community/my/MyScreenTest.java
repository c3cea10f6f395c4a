/*
 * Opens the main activity on its My tab in the list style and the grid style, and checks what each
 * shows: the sign-in prompt or the user's name, and every title in UserFragment.titles as an
 * entry. openMyTab sets the style before building the activity, clicks the tab and idles the main
 * looper. The other My tests reuse it. The grid test also follows 我的发布 to the user-details screen.
 */
package com.example.community.my;

import android.content.Intent;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.user.UserFragment;
import com.android.jsbcmasterapp.utils.ModuleConfig;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.UserDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My" tab of the start activity, in both styles. */
@Config(qualifiers = "w400dp-h1400dp")
public class MyScreenTest extends AppTest {

    /** The start with its second tab (我的) shown, the "user" module in the given style. */
    static MainActivity openMyTab(String style) {
        // The module map is static, so each caller sets the style it needs before the activity is
        // built; the value stays for later tests in the same process.
        ModuleConfig.modulesMap.get("user").style = style;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_tab_user).performClick();
        // Idling lets the tab switch and the fragment's first layout finish before the caller
        // reads the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listStyleShowsMenuAndSignsInFromHeader() {
        // Clearing the static user makes the header show the sign-in prompt.
        MyApplication.userInfoBean = null;
        MainActivity activity = openMyTab("default");
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("点击登录"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(UserFragment.titles)));

        // Tapping the header while signed out goes to sign-in, which signInThrough completes as
        // the given user; afterwards the prompt gives way to the name.
        activity.findViewById(R.id.ll_user_info).performClick();
        signInThrough(activity, "小明");
        texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("小明") && !texts.contains("点击登录"));
    }

    @Test
    public void gridStyleShowsUserAndOpensOwnPosts() {
        // Signing in before the activity is built lets the grid header show user 2's name from the
        // start.
        signedIn("2", "小红");
        MainActivity activity = openMyTab("grid");
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("小红"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(UserFragment.titles)));
        // four entries a row
        assertEquals(4, ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.ll_menu)).getChildAt(0)).getChildCount());

        // The entry starts the user-details screen. Building it from that intent and waiting for
        // the name shows that the screen opens on the signed-in user's own posts.
        MyRulesTest.menuEntry(activity, "我的发布").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), started.getComponent().getClassName());
        final UserDetailsActivity own = Robolectric.buildActivity(UserDetailsActivity.class, started).setup().get();
        waitFor(() -> visibleTexts(own).contains("小红"));
    }
}
