package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would, with the log on the console: Robolectric builds AppActivity
 * through create, start and resume, and the main looper runs what the SDKs answer. Not part of the
 * test run; the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppActivity.initNetworkTypeOnClientStart();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
