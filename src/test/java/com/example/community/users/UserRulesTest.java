/*
 * Checks rules of the user page and of the fans list with Robolectric against the test server's
 * store. One test follows while signed out, first from the page and then from a list row, and then
 * signs in as the page's own user. Another taps the level on another user's page and then on one's
 * own. The last grows user 1's fans past one page and loads the rest. Activities are opened
 * through userPage or built from captured intents, since Robolectric only records what a click
 * starts.
 */
package com.example.community.users;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.android.jsbcmasterapp.activity.common.WebJSActivity;
import com.android.jsbcmasterapp.user.activity.LoginActivity;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.Urls;
import com.example.community.activity.FollowActivity;
import com.example.community.activity.UserDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the user pages rest on. */
public class UserRulesTest extends AppTest {

    /** Signed out, following asks for sign-in first; signed in as the page's own user, no follow is offered. */
    @Test
    public void followSignedOutAsksSignInAndOwnPageOffersNone() {
        final FragmentActivity page = userPage("1");
        waitFor(() -> page.findViewById(R.id.tv_join).isShown());
        page.findViewById(R.id.tv_join).performClick();
        // The support FragmentActivity puts a fragment's index into the upper 16 bits of a request
        // code it starts for that fragment: for example, index 0 turns 200 into 0x100C8. The mask
        // keeps the 200 that was asked for.
        assertEquals(200, shadowOf(page).getNextStartedActivityForResult().requestCode & 0xffff);

        final FragmentActivity fans = Robolectric.buildActivity(FollowActivity.class, new Intent()
                .putExtra("title", "粉丝").putExtra("userId", "1")).setup().get();
        waitFor(() -> visibleTexts(fans).contains("小红"));
        fans.findViewById(R.id.tv_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());

        signInThrough(page, "小明");
        waitFor(() -> !page.findViewById(R.id.tv_join).isShown());
    }

    /** The level opens its web page on one's own page only. */
    @Test
    public void levelOpensOnOwnPageOnly() {
        signedIn("1", "小明");
        final FragmentActivity other = userPage("2");
        waitFor(() -> text(other, R.id.tv_user_level).equals("Lv3"));
        other.findViewById(R.id.ll_level).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());

        final FragmentActivity own = userPage("1");
        waitFor(() -> text(own, R.id.tv_user_level).equals("Lv5"));
        assertFalse(own.findViewById(R.id.tv_join).isShown());
        own.findViewById(R.id.ll_level).performClick();
        Intent level = shadowOf(own).getNextStartedActivity();
        WebJSActivity web = Robolectric.buildActivity(WebJSActivity.class, level).setup().get();
        assertEquals(Urls.LEV, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The lists come ten a page; scrolling to the end brings the next page after them, asked for again after a failure. */
    @Test
    public void followListLoadsTenAPage() {
        // Nine fans with ids "101" to "109" are added to the three that user 1 already has, making
        // twelve rows in all, ten on the first page. 粉丝9 shows on the first page, and 小红 is
        // awaited only once the next page loads.
        for (int i = 1; i <= 9; i++) {
            server.store().addFan("10" + i, "粉丝" + i, "1");
        }
        final FragmentActivity fans = Robolectric.buildActivity(FollowActivity.class, new Intent()
                .putExtra("title", "粉丝").putExtra("userId", "1")).setup().get();
        waitFor(() -> visibleTexts(fans).contains("粉丝9"));
        final RecyclerView list = fans.findViewById(R.id.recyclerview);
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount()); // refresh header, rows, footer
        loadMoreAfterAFailure(list, () -> visibleTexts(fans).contains("小红"));
        // Two more rows (12 - 10) arrive after loading more, with the header and footer still
        // counted.
        assertEquals(1 + 12 + 1, list.getAdapter().getItemCount());
        assertTrue(visibleTexts(fans).contains("小刚"));
    }

    /**
     * Builds a user page for the given uid from an explicit intent, as a started activity would
     * be.
     */
    private FragmentActivity userPage(String uid) {
        return Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("uid", uid)).setup().get();
    }
}
