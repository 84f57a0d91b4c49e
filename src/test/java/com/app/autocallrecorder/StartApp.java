/*
 * Starts the app in Robolectric on a fixed 360x640dp xhdpi screen, with an optional PIN taken from
 * the pin system property, then prints which activity it reached and where its screenshot, named
 * after that activity's class, was saved.
 */
package com.app.autocallrecorder;

import android.app.Activity;

import com.app.autocallrecorder.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher and saves the screen it reaches under target/screens.
 * With -Dpin=NNNN a PIN is saved first, so the lock screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.prepare();
        String pin = System.getProperty("pin");
        if (pin != null) {
            // The PIN is stored under PREF_SAVE_PASSWORD before Host.launch(), so the app already
            // finds it when it starts; without -Dpin nothing is written.
            PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "PREF_SAVE_PASSWORD", pin);
        }
        Activity screen = Host.launch();
        System.out.println("Reached " + screen.getClass().getSimpleName() + ", saved "
                + Host.screenshot(screen, screen.getClass().getSimpleName()).getAbsolutePath());
    }
}
