/*
 * Checks the launcher entry: the launch intent must name ActStart, and once set up that activity
 * must start ActLogin and finish itself. awaitNextStarted polls for the started intent while
 * draining the main looper, because the start may be posted from the app's own thread.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the activity started, waiting for its own threads to post it (up to 5 s). */
    public static Intent awaitNextStarted(Activity act, long timeoutMs) throws InterruptedException {
        // Returns null if nothing was started before timeoutMs; the caller then fails when it
        // reads next.getComponent().
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next;
        while ((next = shadowOf(act).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // Idling runs the main looper's due messages, so a start posted from another thread is
            // delivered; the 20 ms sleep lets that thread advance in real time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void launcherShowsTheSplashThenLogin() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("com.activity.ActStart", launch.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> start = Robolectric.buildActivity(cls, launch).setup();
        Intent next = awaitNextStarted(start.get(), 5000);
        assertEquals("com.activity.login.ActLogin", next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
        start.pause().stop().destroy();
    }
}
