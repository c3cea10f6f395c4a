package com.example.community.groups;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jsbcmasterapp.MainActivity;
import com.android.jsbcmasterapp.user.activity.LoginActivity;
import com.example.community.AppTest;
import com.example.community.R;
import com.example.community.activity.PostingDetailActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Circles and topics: the ways in from the start activity, and signing in on the screen the app opens. */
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

    /** Signs in as {@code name} on the sign-in screen {@code from} has just started, and hands the result back. */
    static void signInFrom(Activity from, String name) {
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn(login, name);
        shadowOf(from).receiveResult(login, Activity.RESULT_OK, null);
    }

    static void signIn(Intent login, String name) {
        final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        screen.findViewById(R.id.btn_login).performClick();
        waitFor(screen::isFinishing);
    }

    static void signIn(String name) {
        signIn(new Intent(), name);
    }

    /** Types the text in the composer and taps its send button (the title bar's right-hand view). */
    static void writePost(PostingDetailActivity composer, String text) {
        ((EditText) composer.findViewById(R.id.et_content)).setText(text);
        ((ViewGroup) composer.findViewById(R.id.ll_bar_right)).getChildAt(0).performClick();
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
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
