package com.example.community.groups;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.example.community.AppTest;
import com.example.community.activity.PostingDetailActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Circles and topics: the ways in from the start activity. */
abstract class GroupsTest extends AppTest {

    /** Starts the home and taps row {@code index} of one of its strips (or, with index -1, the view {@code id}). */
    static Intent tapOnHome(int id, int index, String waitForText) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> visibleTexts(main).contains(waitForText));
        View target = main.findViewById(id);
        (index < 0 ? target : ((RecyclerView) target).getChildAt(index)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the text in the composer and taps its send button. */
    static void writePost(PostingDetailActivity composer, String text) {
        type(composer, text);
        tapPost(composer);
    }

    /** The row of a list that shows the text. */
    static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of a view and the views in it that are not hidden. */
    static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
