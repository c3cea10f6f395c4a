package com.android.jsbcmasterapp.application;

import com.facebook.soloader.SoLoader;

/** Robolectric's Application for the tests: SoLoader's own test hook lets Fresco initialise without native libraries. */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
