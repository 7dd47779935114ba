/*
 * Checks LxUtil and PrefsUtil helpers under Robolectric: the device info text, typed preference
 * storage, sharing from the application context and full-screen flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LxUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoNamesTheAppFromItsResources() {
        // The name is read from the resources, so the check holds whatever app_name is set to.
        assertTrue(LxUtil.getDeviceInfo(ctx).contains("\nAPP名称:" + ctx.getString(com.mjx.hyper4wd.R.string.app_name)));
    }

    @Test
    public void preferencesKeepEachTypeAndAnyObjectAsText() {
        PrefsUtil.put(ctx, "b", true);
        PrefsUtil.put(ctx, "n", 7);
        // The object is stored as its text under key f in the file named file. Reading key file
        // from the default store then gives the default, so the two stores stay apart.
        PrefsUtil.put(ctx, "f", "file", new StringBuilder("[1]"));
        assertEquals(true, PrefsUtil.get(ctx, "b", false));
        assertEquals(7, PrefsUtil.get(ctx, "n", 0));
        assertEquals("[1]", PrefsUtil.get(ctx, "f", "file", "[]"));
        assertEquals("x", PrefsUtil.get(ctx, "file", "x"));
    }

    @Test
    public void sharingFromTheApplicationContextStartsTheChooser() throws Exception {
        File video = new File(ctx.getFilesDir(), "trip.mp4");
        assertTrue(video.createNewFile());
        // The application context is not an Activity, yet both calls return 0 and the first intent
        // started is a chooser.
        assertEquals(0, LxUtil.shareVideos(ctx, video.getPath(), "share"));
        assertEquals(0, LxUtil.shareFileNoResult(ctx, video.getPath(), "share"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void fullScreenEnabledKeepsTheStatusBar() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        LxUtil.setFullScreen(act, true);
        // Only the layout flags are set; the flag that hides the status bar is absent.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                act.getWindow().getDecorView().getSystemUiVisibility());
    }
}
