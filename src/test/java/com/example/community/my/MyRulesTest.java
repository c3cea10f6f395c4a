/*
 * Checks the rules the My screen follows inside the main activity. Local broadcasts toggle the
 * message mark or reload the user. Signed-out entries ask for sign-in first, and only a RESULT_OK
 * from login reloads. An entry with no screen here only shows a toast, and the close button
 * appears only when the fragment's arguments ask for it. menuEntry, also used by the other My
 * tests, finds an entry by walking the view tree under ll_menu, and broadcast idles the main
 * looper so receivers have run before anything is asserted.
 */
package com.example.community.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.application.MyApplication;
import com.android.jsbcmasterapp.user.UserFragment;
import com.android.jsbcmasterapp.user.activity.LoginActivity;
import com.android.jsbcmasterapp.utils.Utils;
import com.example.community.AppTest;
import com.example.community.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the "My" screen rests on: broadcasts, results, sign-in first, entries not here, iv_close. */
@Config(qualifiers = "w400dp-h1400dp")
public class MyRulesTest extends AppTest {

    /** The menu entry with that title. */
    static View menuEntry(Activity activity, String title) {
        // A missing title fails the test at once instead of returning null to the caller.
        View found = find(activity.findViewById(R.id.ll_menu), title);
        if (found == null) throw new AssertionError("no entry " + title);
        return found;
    }

    /**
     * Depth-first search. A view matches when it has a click listener and the first tv_menu_title
     * in its own subtree has exactly that text. The listener check skips the title view itself and
     * any wrapper that cannot be clicked. Children are searched in order, the first match wins,
     * and null means nothing matched.
     */
    private static View find(View view, String title) {
        TextView name = view.findViewById(R.id.tv_menu_title);
        if (view.hasOnClickListeners() && name != null && title.equals(name.getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    private static void broadcast(Activity activity, Intent intent) {
        // The action string is the one the screen's receiver listens on; the caller's extras pick
        // what the broadcast does.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent.setAction("com.android.jsbcmasterapp.localbroadcast_action"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsShowTheMarkAndReload() {
        // Clearing the static user makes the screen start signed out, so the later reload shows up
        // as a change.
        MyApplication.userInfoBean = null;
        MainActivity activity = MyScreenTest.openMyTab("grid");
        View mark = menuEntry(activity, "消息").findViewById(R.id.view_circle);
        // Action 101 with isShow true shows the mark; the same action without that extra hides it
        // again.
        broadcast(activity, new Intent().putExtra("action", 101).putExtra("isShow", true));
        assertTrue(mark.isShown());
        broadcast(activity, new Intent().putExtra("action", 101));
        assertFalse(mark.isShown());

        signedIn("4", "小丽");
        // Signing in alone changes nothing on screen; only the 112 broadcast makes the screen read
        // the user again.
        assertFalse(visibleTexts(activity).contains("小丽"));
        broadcast(activity, new Intent().putExtra("action", 112));
        assertTrue(visibleTexts(activity).contains("小丽"));
    }

    @Test
    public void signedOutEntriesAskSignInAndOnlyOkResultsReload() {
        MyApplication.userInfoBean = null;
        MainActivity activity = MyScreenTest.openMyTab("default");
        menuEntry(activity, "收藏").performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The user is signed in before the cancelled result arrives, so the name staying off
        // screen shows that a non-OK result does not reload.
        signedIn("3", "小刚");
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(visibleTexts(activity).contains("小刚"));

        // Clearing the saved uid makes the screen treat the user as signed out again, so the next
        // entry also goes to login.
        Utils.saveData(activity, "uid", "");
        menuEntry(activity, "我的发布").performClick();
        login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signedIn("3", "小刚");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(visibleTexts(activity).contains("小刚"));
    }

    @Test
    public void entryNotInThisProjectOnlySaysSo() {
        MainActivity activity = MyScreenTest.openMyTab("default");
        // 积分商城 has no screen here: the click shows a toast and starts no activity.
        menuEntry(activity, "积分商城").performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeButtonOnlyWhenAskedAndItFinishes() {
        MainActivity main = MyScreenTest.openMyTab("default");
        // Hosted by the main activity without the argument, the close button stays hidden.
        assertFalse(main.findViewById(R.id.iv_close).isShown());

        // A bare FragmentActivity hosts the fragment with isShowClose set; commitNow adds it
        // synchronously, so its views exist when they are looked up.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowClose", true);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View close = host.findViewById(R.id.iv_close);
        assertTrue(close.isShown());
        // Clicking close finishes the activity hosting the fragment.
        close.performClick();
        assertTrue(host.isFinishing());
    }
}
