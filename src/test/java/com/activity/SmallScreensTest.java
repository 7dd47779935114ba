/*
 * Each test builds a screen with Robolectric, drives it by clicks or back presses, and reads
 * private widgets by field name through LoginJobsTest.field, so renaming those fields breaks these
 * tests. Timed steps advance the main looper's fake clock instead of sleeping.
 * LanguageUtil.saveLocale stores a language that activities built afterwards pick up, which
 * changes both the HTML asset chosen and the title strings.
 */
package com.activity;

import static com.activity.login.LoginJobsTest.field;
import static com.activity.login.LoginJobsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.activity.login.ActLogin;
import com.activity.other.ActHtml;
import com.activity.other.ActMsg;
import com.almeDor.lxBtn;
import com.mjx.hyper4wd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Locale;

import unnamed.LanguageUtil;

/** Terms and policy pages, the message screen, the video splash, back twice to leave and the saved language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class SmallScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The IsTemsKey extra picks the first tab: true opens the terms page, false the privacy page.
     */
    private ActHtml openHtml(boolean terms) {
        Intent i = new Intent(app, ActHtml.class).putExtra("IsTemsKey", terms);
        return Robolectric.buildActivity(ActHtml.class, i).setup().get();
    }

    private static String page(ActHtml act) throws Exception {
        String url = shadowOf(ActHtml.getWebView(act)).getLastLoadedUrl();
        String asset = url.substring("file:///android_asset/".length());
        RuntimeEnvironment.getApplication().getAssets().open(asset).close();   // the page is there
        return asset;
    }

    @Test
    public void termsAndPolicyPagesWithTabsAndBackThroughTheHistory() throws Exception {
        ActHtml act = openHtml(true);
        assertEquals("Terms_en.htm", page(act));
        lxBtn privacy = field(act, "privacyButton"), terms = field(act, "termsButton");
        // Only the tab of the page being shown is selected.
        assertTrue(terms.getSel() && !privacy.getSel());
        privacy.performClick();
        assertEquals("PrivacyPolicy_en.htm", page(act));
        assertTrue(privacy.getSel() && !terms.getSel());

        WebView web = ActHtml.getWebView(act);
        ShadowWebView shadow = shadowOf(web);
        // Two history entries give the WebView somewhere to go back to, so the back press below
        // calls goBack once instead of finishing.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());   // the page shown, and one followed from it
        shadow.pushEntryToHistory("file:///android_asset/Terms_en.htm");
        act.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(act.isFinishing());
        ((View) field(act, "backButton")).performClick();
        // The title bar's back button finishes the activity, while the system back press above
        // went through the WebView history.
        assertTrue(act.isFinishing());

        // After Chinese is saved, the next screen loads the _zh asset instead of _en and shows a
        // Chinese title.
        LanguageUtil.saveLocale(app, Locale.CHINESE);
        act = openHtml(false);
        assertEquals("PrivacyPolicy_zh.htm", page(act));
        assertEquals("隐私与条款", ((TextView) field(act, "titleView")).getText().toString());
    }

    @Test
    public void messageScreenShowsItsTitleAndCloses() {
        ActMsg act = Robolectric.buildActivity(ActMsg.class, new Intent(app, ActMsg.class).putExtra("XXH", "msg")).setup().get();
        assertEquals(str(R.string.actmsg_title), ((TextView) field(act, "titleLabel")).getText().toString());
        ((View) field(act, "backButton")).performClick();
        assertTrue(act.isFinishing());
        act = Robolectric.buildActivity(ActMsg.class).setup().get();
        act.onBackPressed();   // a screen that does not ask twice
        assertTrue(act.isFinishing());
    }

    @Test
    public void videoSplashPlaysThenOpensTheControlScreen() {
        Uri video = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.game_start_2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActVideoStart act = Robolectric.buildActivity(ActVideoStart.class).setup().get();
        // After 1 s on the looper clock the player is playing and the splash is still up. Another
        // 2.5 s crosses the video's 3 s end, at which ActCtrl is started and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(((android.media.MediaPlayer) field(act, "mediaPlayer")).isPlaying());
        assertFalse(act.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));   // the end of the video
        assertEquals("com.activity.ctrl.ActCtrl", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        // Registering the same source again with 20000 ms replaces its length. Advancing 8100 ms
        // passes only if the splash gives up at 8 s instead of waiting for the 20 s end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(20000, 0));
        act = Robolectric.buildActivity(ActVideoStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));   // a video too long: 8 s at most
        assertEquals("com.activity.ctrl.ActCtrl", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void backPressedTwiceLeavesTheLoginScreen() {
        ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
        // The first press only shows the press-again toast, and the second one finishes the
        // screen.
        act.onBackPressed();
        assertEquals(str(R.string.ShowMsg_DClickExit), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void theSavedLanguageIsAppliedAtStart() {
        // With no saved locale the title is the English "Messages". Once Chinese is saved, a newly
        // built activity's configuration language is zh and the same label reads in Chinese.
        ActMsg act = Robolectric.buildActivity(ActMsg.class).setup().get();
        assertEquals("Messages", ((TextView) field(act, "titleLabel")).getText().toString());
        LanguageUtil.saveLocale(app, Locale.CHINESE);
        act = Robolectric.buildActivity(ActMsg.class).setup().get();
        assertEquals("zh", act.getResources().getConfiguration().locale.getLanguage());
        assertEquals("消息", ((TextView) field(act, "titleLabel")).getText().toString());
    }
}
