package com.activity.setting;

import static com.activity.login.LoginJobsTest.await;
import static com.activity.login.LoginJobsTest.awaitToast;
import static com.activity.login.LoginJobsTest.call;
import static com.activity.login.LoginJobsTest.field;
import static com.activity.login.LoginJobsTest.str;
import static com.activity.login.LoginJobsTest.tap;
import static com.activity.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.activity.login.ActCountry;
import com.activity.login.LoginJobsTest;
import com.almeDor.lxCountryBtn;
import com.almeDor.lxRlTextBtn;
import com.mjx.hyper4wd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.AccountServer;
import unnamed.ApiClient;

/** Password change with the old one (ActSetPwd) and the profile (ActSetInFo), for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class AccountSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An alias of the shared USER_INFO, not a copy.
     */
    private final ApiClient.UserInfo user = ApiClient.USER_INFO;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = LoginJobsTest.startServer();
        call(ApiClient.buildRegistUrl("al@b.com", "pw1", "en", "US", "en"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logged in as the login screen leaves it. */
    private void login() throws Exception {
        // Parses the reply into the shared user and saves it, so calling it again refreshes both
        // from the server's copy.
        user.parseFromJson(call(ApiClient.buildLoginUrl("al@b.com", "pw1", false)).data, 0);
        ApiClient.saveLoginInfo(app, user.toJson());
    }

    /**
     * With a null userId the extra is left out, giving the not-logged-in case.
     */
    private ActSetPwd openPwd(Long userId) {
        Intent i = new Intent(app, ActSetPwd.class).putExtra("eSetPwdType", false);
        if (userId != null) i.putExtra("eUserIdKey", userId.longValue());
        return Robolectric.buildActivity(ActSetPwd.class, i).setup().get();
    }

    /**
     * In change mode accountInput takes the old password.
     */
    private void fill(ActSetPwd act, String old, String pwd, String confirm) {
        type(field(act, "accountInput"), old);
        type(field(act, "newPwdInput"), pwd);
        type(field(act, "confirmPwdInput"), confirm);
        ((View) field(act, "submitButton")).performClick();
    }

    @Test
    public void changeThePasswordWithTheOldOne() throws Exception {
        login();
        ActSetPwd act = openPwd(user.getUserId());
        assertEquals(str(R.string.actpwdold_title), ((TextView) field(act, "titleView")).getText().toString());
        // Change mode hides the code box.
        assertEquals(View.GONE, ((View) field(act, "codeInput")).getVisibility());
        fill(act, "wrong", "pw2", "pw2");
        awaitToast("Wrong password");
        assertFalse(act.isFinishing());
        fill(act, "pw1", "pw2", "pw2");
        await(act::isFinishing);
        assertEquals(str(R.string.rqSuccess), ShadowToast.getTextOfLatestToast());
        // The server now accepts the new password.
        assertEquals(0, call(ApiClient.buildLoginUrl("al@b.com", "pw2", false)).retCode);
    }

    @Test
    public void passwordChecksComeBeforeAnyRequest() throws Exception {
        ActSetPwd act = openPwd(null);   // nobody logged in
        fill(act, "pw1", "pw2", "pw2");
        // Without a user id the screen refuses before any field is checked.
        assertEquals(str(R.string.withoutLogin), ShadowToast.getTextOfLatestToast());
        login();
        act = openPwd(user.getUserId());
        fill(act, "", "pw2", "pw2");
        assertEquals(str(R.string.iptPwdIsEmpty), ShadowToast.getTextOfLatestToast());
        fill(act, "pw1", "", "");
        assertEquals(str(R.string.iptPwdIsEmpty), ShadowToast.getTextOfLatestToast());
        fill(act, "pw1", "pw2", "pw3");
        assertEquals(str(R.string.iptPwdUnEquTip), ShadowToast.getTextOfLatestToast());
        // All four attempts stopped before a request; the next line confirms the old password
        // still works.
        assertEquals(View.GONE, act.getLoadView().getVisibility());   // nothing sent
        assertEquals(0, call(ApiClient.buildLoginUrl("al@b.com", "pw1", false)).retCode);
    }

    /**
     * Opens a row's input window, types into its edit box and confirms.
     */
    private void edit(ActSetInFo act, String row, String text) {
        ((View) field(act, row)).performClick();
        Object win = field(act, "inputWindow");
        type(field(win, "inputView"), text);
        ((View) field(win, "confirmButton")).performClick();
    }

    @Test
    public void profileIsStoredOnTheServerAndInTheSessionKeepingTheCarTypes() throws Exception {
        login();
        // Stores a car type list on the server, then logs in again so the session carries it; the
        // test checks that it survives the profile save.
        call(ApiClient.buildUpdateUserUrl(user.getUserId(), null, null, null, null, 0, null, null, null, null, null, "V3,R20"));
        login();
        ActSetInFo act = Robolectric.buildActivity(ActSetInFo.class).setup().get();
        assertEquals("al@b.com", ((lxRlTextBtn) field(act, "emailRow")).getValue());
        assertEquals("United States", ((lxRlTextBtn) field(act, "countryRow")).getValue());
        edit(act, "nicknameRow", "");
        assertEquals(str(R.string.setinfo_iptnameEmpty), ShadowToast.getTextOfLatestToast());
        edit(act, "nicknameRow", "Bo");
        edit(act, "ageRow", "31");
        edit(act, "phoneRow", "5550100");
        edit(act, "emailRow", "bo@b");
        assertEquals(str(R.string.EmailFormatError), ShadowToast.getTextOfLatestToast());
        edit(act, "emailRow", "bo@b.com");
        ((View) field(act, "sexRow")).performClick();
        ((View) field(act.getPromptView(), "noButton")).performClick();   // the left button: female
        assertEquals(str(R.string.actsetinfo_female), ((lxRlTextBtn) field(act, "sexRow")).getValue());

        ((View) field(act, "countryRow")).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        ActCountry c = Robolectric.buildActivity(ActCountry.class, pick).setup().get();
        for (lxCountryBtn row : LoginJobsTest.<List<lxCountryBtn>>field(c, "rows")) {
            // Picks the row whose Country tag has code DE.
            if ("DE".equals(((ActCountry.Country) row.getTag()).getCode())) tap(row);
        }
        shadowOf(act).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("Germany", ((lxRlTextBtn) field(act, "countryRow")).getValue());

        ((View) field(act, "submitButton")).performClick();
        await(act::isFinishing);
        assertEquals(str(R.string.rqSuccess), ShadowToast.getTextOfLatestToast());
        // First the saved session, then a fresh login, so both the local copy and the server's
        // copy are checked.
        for (int round = 0; round < 2; round++) {   // the session, then the server's copy
            if (round == 0) ApiClient.loadLoginInfo(app); else login();
            assertEquals("Bo", user.getNickName());
            assertEquals("31", user.getUserdata1());
            assertEquals(2, user.getSex());
            assertEquals("5550100", user.getLinkPhone1());
            assertEquals("bo@b.com", user.getEmail1());
            assertEquals("DE", user.getContryCode());
            assertEquals("V3,R20", user.carTypeInfo.getInfo());
        }
        // A new screen fills its rows from the stored session.
        act = Robolectric.buildActivity(ActSetInFo.class).setup().get();   // shown back as stored
        assertEquals("Bo", ((lxRlTextBtn) field(act, "nicknameRow")).getValue());
        assertEquals("bo@b.com", ((lxRlTextBtn) field(act, "emailRow")).getValue());
        assertEquals("Germany", ((lxRlTextBtn) field(act, "countryRow")).getValue());
    }

    @Test
    public void profileIsNotSentWithoutALogin() {
        // With no login, submit shows a toast and sends nothing.
        ActSetInFo act = Robolectric.buildActivity(ActSetInFo.class).setup().get();
        ((View) field(act, "submitButton")).performClick();
        assertEquals(str(R.string.withoutLogin), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.getLoadView().getVisibility());
        assertFalse(act.isFinishing());
    }
}
