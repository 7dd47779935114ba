/*
 * Drives ActLogin under Robolectric against a local AccountServer, covering consent, field checks,
 * login, startup from a stored session, registration with a country picked in ActCountry, and the
 * password reset through ActSetPwd. Each test gets a fresh server whose URL is written into
 * ApiClient's static serverUrl, and the static USER_INFO is cleared, so no logged-in user carries
 * over between tests; tearDown stops the server. The public static helpers are also imported by
 * the settings tests. They read private fields by reflection, type into nested edit boxes, send
 * raw touches, and pump the main looper until replies from worker threads have been handled. Every
 * test except the consent test calls agreed() before opening the screen.
 */
package com.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.setting.ActSetPwd;
import com.almeDor.lxBtnTextView;
import com.almeDor.lxCountryBtn;
import com.mjx.hyper4wd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AccountServer;
import unnamed.ApiClient;
import unnamed.LxUtil;
import unnamed.PrefsUtil;

/** Consent, login, auto-login, register with a country and the forgotten password, through ActLogin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class LoginJobsTest {
    /**
     * The Robolectric application, used as the context for preferences and for session storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and stopped in tearDown for each test; once it is stopped in the middle of
     * a test, any later request can no longer reach it.
     */
    private AccountServer server;

    // ---- shared with the other screen tests ----

    /** Starts the account server stand-in and points ApiClient at it; nobody is logged in. */
    public static AccountServer startServer() throws Exception {
        AccountServer server = new AccountServer();
        // serverUrl is static, so this redirects every ApiClient request in the process, which is
        // why each setUp sets it again for its own server.
        Field f = ApiClient.class.getDeclaredField("serverUrl");
        f.setAccessible(true);
        f.set(null, server.url());
        // USER_INFO is process-wide state, and clearing it drops any login left by an earlier
        // test.
        ApiClient.USER_INFO.clear();
        return server;
    }

    /** A request as the app sends it, waited for; returns the reply. */
    public static ApiClient.ServerResponse call(String url) throws InterruptedException {
        // The callback runs on another thread, so the reply body comes out through this one-slot
        // array and the latch.
        final String[] body = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        ApiClient.getAsync(url, 5000, null, (o, r) -> { body[0] = r; done.countDown(); });
        // Fails after 10 s instead of blocking forever when no reply arrives.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return new ApiClient.ServerResponse(body[0]);
    }

    /** Runs the main looper until cond holds (the HTTP replies come on worker threads). */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // A 10 s wall-clock deadline. Each pass idles the main looper so posted work such as
        // toasts and screen starts runs, then sleeps 10 ms so worker threads can progress. A
        // condition that already holds returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the toast with this text. */
    public static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so if a later toast replaces the expected one, this
        // waits until the timeout fails it.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for a started activity. getNextStartedActivity removes the intent it returns, so the
     * caller receives it once and a second call sees the next one.
     */
    public static Intent awaitStarted(Activity act) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Types into the edit box inside an input row. */
    public static void type(View input, String text) {
        // If the view tree contains no EditText, edit returns null and this line throws
        // NullPointerException.
        edit(input).setText(text);
    }

    /**
     * Depth-first search in child order that returns the first EditText found.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A finger down and up on a view that reads its own touches. */
    public static void tap(View v) {
        // Both events share down time t, and the up event comes 50 ms later at the same point
        // (1,1). They go through dispatchTouchEvent rather than performClick, so they reach views
        // that act in their own touch handling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- this class ----

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores both consent preferences before a screen opens, as if the user had agreed on an
     * earlier run.
     */
    private void agreed() {
        PrefsUtil.put(app, "Privacy", Boolean.TRUE);
        PrefsUtil.put(app, "ePrivacyStateKey", Boolean.TRUE);
    }

    private ActLogin open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when this returns.
        return Robolectric.buildActivity(ActLogin.class).setup().get();
    }

    /**
     * performClick only runs a listener that is set, so without consent the click does nothing.
     */
    private void submit(ActLogin act, String email, String pwd) {
        type(field(act, "emailInput"), email);
        type(field(act, "passwordInput"), pwd);
        ((View) field(act, "loginBtn")).performClick();
    }

    /**
     * Checks that ActCtrl was started, that the login screen is finishing and that IsLoginKey was
     * stored. The id is read before the clear; the session is then reloaded from storage, so the
     * id and account compared afterwards come from what was saved, not from memory.
     */
    private void assertLoggedIn(ActLogin act, String email) throws InterruptedException {
        assertEquals("com.activity.ctrl.ActCtrl", awaitStarted(act).getComponent().getClassName());
        assertTrue(act.isFinishing());
        assertEquals(Boolean.TRUE, PrefsUtil.get(app, "IsLoginKey", false));
        long id = ApiClient.USER_INFO.getUserId();
        ApiClient.USER_INFO.clear();
        ApiClient.loadLoginInfo(app);   // the session as stored
        assertTrue(id > 0);
        assertEquals(id, ApiClient.USER_INFO.getUserId());
        assertEquals(email, ApiClient.USER_INFO.getAccount());
    }

    /**
     * Returns the clickable span covering the first character of text in the tip and requires
     * exactly one there.
     */
    private ClickableSpan span(TextView tip, String text) {
        Spanned s = (Spanned) tip.getText();
        int at = s.toString().indexOf(text);
        ClickableSpan[] spans = s.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        return spans[0];
    }

    @Test
    public void consentDialogLinksAndTheAgreementBox() {
        ActLogin act = open();
        View prompt = act.getPromptView();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        TextView tip = field(prompt, "tipView");
        span(tip, str(R.string.privacyTermsServicesTxt)).onClick(tip);
        // The terms link sets IsTemsKey to true.
        assertTrue(shadowOf(act).getNextStartedActivity().getBooleanExtra("IsTemsKey", false));
        span(tip, str(R.string.privacyPolicyTxt)).onClick(tip);
        Intent policy = shadowOf(act).getNextStartedActivity();
        assertEquals("com.activity.other.ActHtml", policy.getComponent().getClassName());
        // Defaulting to true means a missing extra fails here, so the policy link must set false
        // explicitly.
        assertFalse(policy.getBooleanExtra("IsTemsKey", true));
        span(tip, "https://www.umeng.com/page/policy").onClick(tip);
        // This link opens outside the app through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());

        ((View) field(prompt, "noButton")).performClick();   // disagree
        // Disagreeing only hides the prompt; the actions stay blocked until the box is ticked.
        assertEquals(View.GONE, prompt.getVisibility());

        lxBtnTextView box = field(act, "agreeBtn");
        View login = field(act, "loginBtn"), register = field(act, "registerBtn"), forget = field(act, "forgetPwdText");
        // No listeners on login and register and a disabled forgot link mean nothing can be sent
        // yet.
        assertFalse(login.hasOnClickListeners() || register.hasOnClickListeners() || forget.isEnabled());
        ((ViewGroup) box).getChildAt(0).performClick();   // the box enables them
        assertTrue(login.hasOnClickListeners() && register.hasOnClickListeners() && forget.isEnabled());
        // Ticking the box is not enough; register brings the prompt back until the user agrees.
        register.performClick();   // still asked
        assertEquals(View.VISIBLE, prompt.getVisibility());
        ((View) field(prompt, "okButton")).performClick();   // agree: kept
        assertEquals(View.GONE, prompt.getVisibility());
        // A new instance reads the stored answers, so the prompt stays hidden.
        act = open();
        assertEquals(View.GONE, act.getPromptView().getVisibility());
        login = field(act, "loginBtn");
        assertTrue(login.hasOnClickListeners());   // the box too is kept
        box = field(act, "agreeBtn");
        ((ViewGroup) box).getChildAt(0).performClick();
        // Clicking the box again unticks it and removes the listeners and the forgot link again.
        assertFalse(login.hasOnClickListeners() || ((View) field(act, "forgetPwdText")).isEnabled());
    }

    @Test
    public void loginChecksItsFieldsThenLogsInOrShowsTheServerMessage() throws Exception {
        agreed();
        // Registers directly through ApiClient; a retCode of 0 means the server accepted it.
        assertEquals(0, call(ApiClient.buildRegistUrl("al@b.com", "pw1", "en", "US", "en")).retCode);
        ActLogin act = open();
        View loader = act.getLoadView();
        // The checks run in order: empty email, then email format, then empty password; each stops
        // before any request.
        submit(act, "", "pw1");
        assertEquals(str(R.string.iptEmailEmpty), ShadowToast.getTextOfLatestToast());
        submit(act, "a@b", "pw1");
        assertEquals(str(R.string.EmailFormatError), ShadowToast.getTextOfLatestToast());
        submit(act, "al@b.com", "");
        assertEquals(str(R.string.iptPwdIsEmpty), ShadowToast.getTextOfLatestToast());
        // A hidden loader shows that none of the three attempts reached the network.
        assertEquals(View.GONE, loader.getVisibility());   // nothing sent

        submit(act, "al@b.com", "wrong");
        // The server's own message text is shown as the toast.
        awaitToast("Wrong account or password");
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());

        submit(act, "al@b.com", "pw1");
        assertLoggedIn(act, "al@b.com");
        assertEquals(str(R.string.rqSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEmailCheck() {
        // isEmailValid returns -1 for empty input, 1 for valid and 0 for invalid. The invalid
        // cases are a domain with no dot, a one-letter top-level part, a doubled @, a space, an
        // empty local part and a local part ending in a dot.
        assertEquals(-1, LxUtil.isEmailValid(""));
        assertEquals(1, LxUtil.isEmailValid("al.b-c@mail.example.com"));
        for (String bad : new String[]{"al@b", "al@b.c", "al@@b.com", "al b@c.com", "@b.com", "al.@b.com"}) {
            assertEquals(bad, 0, LxUtil.isEmailValid(bad));
        }
    }

    @Test
    public void aStoredSessionOpensTheControlScreenWithoutTheNetwork() throws Exception {
        agreed();
        PrefsUtil.put(app, "IsLoginKey", Boolean.TRUE);
        // IsLoginKey alone does not log anyone in; with no session stored, the screen stays and
        // the user id stays negative.
        ActLogin act = open();   // nobody stored: the login screen stays
        assertFalse(act.isFinishing());
        assertTrue(ApiClient.USER_INFO.getUserId() < 0);

        // Registers and logs in through ApiClient, saves the session, then stops the server, so
        // the next open can only succeed from storage.
        call(ApiClient.buildRegistUrl("al@b.com", "pw1", "en", "US", "en"));
        ApiClient.USER_INFO.parseFromJson(call(ApiClient.buildLoginUrl("al@b.com", "pw1", false)).data, 0);
        ApiClient.saveLoginInfo(app, ApiClient.USER_INFO.toJson());
        ApiClient.USER_INFO.clear();
        server.stop();
        act = open();
        // Checked without awaiting because the switch already happened during setup().
        assertEquals("com.activity.ctrl.ActCtrl", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        assertEquals("al@b.com", ApiClient.USER_INFO.getAccount());
    }

    @Test
    public void registerWithAPickedCountryThenLogIn() throws Exception {
        agreed();
        call(ApiClient.buildRegistUrl("al@b.com", "pw0", "en", "US", "en"));
        ActLogin act = open();
        ((View) field(act, "registerBtn")).performClick();
        assertEquals(str(R.string.register_tn), ((TextView) field(act, "loginBtn")).getText().toString());
        View countryBtn = field(act, "countryBtn");
        assertEquals(View.VISIBLE, countryBtn.getVisibility());
        // The country button takes touches, so it gets a raw tap.
        tap(countryBtn);
        Intent pick = shadowOf(act).getNextStartedActivity();
        ActivityController<ActCountry> c = Robolectric.buildActivity(ActCountry.class, pick).setup();
        // The filter "fran" leaves one visible row, which is counted below.
        type(field(c.get(), "searchView"), "fran");
        lxCountryBtn france = null;
        int shown = 0;
        for (lxCountryBtn row : LoginJobsTest.<java.util.List<lxCountryBtn>>field(c.get(), "rows")) {
            if (row.getVisibility() == View.VISIBLE) {
                shown++;
                france = row;
            }
        }
        assertEquals(1, shown);
        tap(france);
        assertTrue(c.get().isFinishing());
        // The picker's result is handed back by hand, as Robolectric does not pass results between
        // the two controllers.
        shadowOf(act).receiveResult(pick, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        assertEquals("France", ((TextView) field(countryBtn, "label")).getText().toString());

        submit(act, "al@b.com", "pw1");   // taken
        awaitToast("This account already exists");
        assertNull(shadowOf(act).getNextStartedActivity());
        submit(act, "new@b.com", "pw1");
        assertLoggedIn(act, "new@b.com");
        // The country code comes from the server's copy, which holds the picked country.
        assertEquals("FR", ApiClient.USER_INFO.getContryCode());   // as the server keeps it
    }

    @Test
    public void forgottenPasswordResetByCodeThenLoggedInWithTheNewOne() throws Exception {
        agreed();
        call(ApiClient.buildRegistUrl("al@b.com", "old", "en", "US", "en"));
        ActLogin act = open();
        ((View) field(act, "forgetPwdText")).performClick();
        Intent reset = shadowOf(act).getNextStartedActivity();
        // eSetPwdType true opens ActSetPwd in reset-by-code mode.
        assertTrue(reset.getBooleanExtra("eSetPwdType", false));
        ActSetPwd pwd = Robolectric.buildActivity(ActSetPwd.class, reset).setup().get();
        type(field(pwd, "accountInput"), "al@b.com");
        TextView send = field(pwd, "sendCodeButton");
        send.performClick();
        // The send button loses its listener while the countdown runs.
        assertFalse(send.hasOnClickListeners());   // counting down from 60 s
        assertTrue(pwd.isTimerRunning());
        awaitToast(str(R.string.rqSuccess));
        // Reads the code the server generated for this account.
        String code = server.codeFor("al@b.com");
        assertNotNull(code);
        // The countdown label reads 60s, or 50s to 59s during the first ten seconds.
        await(() -> send.getText().toString().matches("5\\ds|60s"));

        type(field(pwd, "newPwdInput"), "new1");
        // Mismatched passwords are reported before the missing code, so the confirm box is
        // corrected first.
        type(field(pwd, "confirmPwdInput"), "new2");
        View submit = field(pwd, "submitButton");
        submit.performClick();
        assertEquals(str(R.string.iptPwdUnEquTip), ShadowToast.getTextOfLatestToast());
        type(field(pwd, "confirmPwdInput"), "new1");
        submit.performClick();
        assertEquals(str(R.string.iptPCodeTip), ShadowToast.getTextOfLatestToast());
        type(field(pwd, "codeInput"), code);
        submit.performClick();
        await(pwd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());

        // Handing RESULT_OK back makes the login screen log in with the new password.
        shadowOf(act).receiveResult(reset, Activity.RESULT_OK, shadowOf(pwd).getResultIntent());
        assertLoggedIn(act, "al@b.com");
    }
}
