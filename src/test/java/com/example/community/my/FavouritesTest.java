/*
 * Opens the favourites screen for signed-in user 1 through the My tab's 收藏 entry, then drives its
 * edit mode. The test toggles edit, turns select-all on and off, deletes with nothing chosen,
 * ticks two rows, rebinds the list and deletes. It checks the screen's labels, ticks and rows, and
 * the server's store, where only the unticked favourite remains. The helpers find rows by their
 * post text, so they depend on the three seeded texts being on screen.
 */
package com.example.community.my;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.user.activity.FavouriteActivity;
import com.example.community.AppTest;
import com.example.community.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收藏 on the "My" tab: the favourites list, edit, select all, delete. */
@Config(qualifiers = "w400dp-h1400dp")
public class FavouritesTest extends AppTest {
    static final String POST_2 = "外婆做的鸭血粉丝汤，永远是家的味道。";
    static final String POST_6 = "九宫格美食合集，你最想吃哪一道？";
    static final String POST_14 = "秦淮河夜景。";

    /** 小明's favourites (posts 2, 6 and 14 in the seed), opened from the "My" tab. */
    static FavouriteActivity openFavourites() {
        signedIn("1", "小明");
        // The entry is found in the list style through MyRulesTest.menuEntry, which returns the
        // clickable row carrying that title.
        MainActivity main = MyScreenTest.openMyTab("default");
        MyRulesTest.menuEntry(main, "收藏").performClick();
        // Under Robolectric the click only records the intent; building the activity from that
        // same intent carries over whatever extras the entry put in it.
        Intent started = shadowOf(main).getNextStartedActivity();
        final FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class, started).setup().get();
        // All three texts are awaited because the list fills only after setup has returned.
        waitFor(() -> visibleTexts(favourites).containsAll(java.util.Arrays.asList(POST_2, POST_6, POST_14)));
        return favourites;
    }

    /** The tick box of the row showing that text. */
    static CheckBox tickOf(FavouriteActivity activity, String text) {
        // The tick box is looked up inside the row holding that text, so it follows the post
        // rather than a position in the list; a text not on screen fails here.
        return row(activity.findViewById(R.id.recyclerview), text).findViewById(R.id.checkbox);
    }

    @Test
    public void editSelectAllAndDeleteTwo() {
        final FavouriteActivity activity = openFavourites();
        TextView edit = activity.findViewById(R.id.tv_edit);
        TextView delete = activity.findViewById(R.id.delete_number);
        CheckBox selectAll = activity.findViewById(R.id.select_all);
        edit.performClick();
        // Idling the main looper lets posted UI updates run before the label and visibility are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("完成", edit.getText().toString());
        assertTrue(tickOf(activity, POST_2).isShown() && delete.isShown());

        selectAll.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Select-all ticks every row, so the count in the delete label equals the three
        // favourites.
        assertEquals("删除(3)", delete.getText().toString());
        assertTrue(tickOf(activity, POST_6).isChecked() && tickOf(activity, POST_14).isChecked());
        // A second click on select-all clears every tick, and the label drops its count.
        selectAll.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("删除", delete.getText().toString());
        assertFalse(tickOf(activity, POST_2).isChecked());

        // With nothing ticked, delete only shows a toast and leaves the list as it is.
        delete.performClick();
        assertEquals("请选择删除项", ShadowToast.getTextOfLatestToast());

        // Ticking rows one by one updates the count directly: two ticks give 删除(2).
        tickOf(activity, POST_2).performClick();
        tickOf(activity, POST_14).performClick();
        assertEquals("删除(2)", delete.getText().toString());
        // a row bound again keeps its tick
        ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().notifyDataSetChanged();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tickOf(activity, POST_2).isChecked() && !tickOf(activity, POST_6).isChecked());
        // The deletion goes through the server, so the test waits until post 2's row is gone while
        // post 6's row remains.
        delete.performClick();
        waitFor(() -> !visibleTexts(activity).contains(POST_2) && visibleTexts(activity).contains(POST_6));
        assertFalse(visibleTexts(activity).contains(POST_14));
        // The store confirms that user 1 lost only the two ticked favourites.
        assertFalse(server.store().isFavourite("1", 2) || server.store().isFavourite("1", 14));
        assertTrue(server.store().isFavourite("1", 6));
        // the fragment's "refreshEditStatus" closes the edit mode of the screen
        assertEquals("编辑", edit.getText().toString());
        assertFalse(delete.isShown());
    }
}
