package com.android.jsbcmasterapp;

import com.example.community.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The start command (README): the stand-in server, then the launcher activity under Robolectric; prints what the
 * screen shows once the first data is in.
 */
@Config(qualifiers = "w400dp-h1400dp")
public class StartApp extends AppTest {
    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> visibleTexts(activity).contains("今天的晚霞太美了！"));
        List<String> texts = visibleTexts(activity);
        System.out.println("=== server: " + server.baseUrl());
        System.out.println("=== the screen shows:");
        for (String text : texts) System.out.println(text);
    }
}
