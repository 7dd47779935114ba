package unnamed;

import static com.activity.login.LoginJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.activity.login.LoginJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * USER_INFO is one shared object, so whatever a previous test left in it is replaced only when
     * login parses a new response.
     */
    private final ApiClient.UserInfo user = ApiClient.USER_INFO;
    private AccountServer server;

    @Before
    public void start() throws Exception {
        server = LoginJobsTest.startServer();
        // Registration runs before every test, so a failure here breaks every test at setup.
        assertEquals(0, call(ApiClient.buildRegistUrl("a@b.com", "pw1", "en-US", "US", "en")).retCode);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A refusal is any nonzero retCode that still yields a non-empty message for the user.
     */
    private void assertRefused(ApiClient.ServerResponse r) {
        assertNotEquals(0, r.retCode);
        assertFalse(r.getDisplayMessage(ctx).isEmpty());
    }

    private void login(String pwd, boolean isMd5) throws InterruptedException {
        ApiClient.ServerResponse r = call(ApiClient.buildLoginUrl("a@b.com", pwd, isMd5));
        assertEquals(0, r.retCode);
        // parseFromJson fills the shared user from the response data and stamps it with the
        // current time.
        user.parseFromJson(r.data, System.currentTimeMillis());
    }

    @Test
    public void registerLoginAndKeepTheUser() throws Exception {
        assertRefused(call(ApiClient.buildRegistUrl("a@b.com", "x", "en", null, "en")));
        assertRefused(call(ApiClient.buildLoginUrl("a@b.com", "wrong", false)));

        login("pw1", false);
        long id = user.getUserId();
        assertTrue(id > 0);
        assertEquals("a@b.com", user.getAccount());
        assertEquals("US", user.getContryCode());
        // Logging in again with the stored password and isMd5 set must reach the same account, so
        // the stored value is accepted in that form.
        login(user.getUserPwd(), true);
        assertEquals(id, user.getUserId());

        ApiClient.saveLoginInfo(ctx, user.toJson());
        // clear leaves a negative user id, so the later equality proves that loadLoginInfo
        // restored the id from the saved JSON.
        user.clear();
        assertTrue(user.getUserId() < 0);
        ApiClient.loadLoginInfo(ctx);
        assertEquals(id, user.getUserId());
        assertEquals("a@b.com", user.getAccount());
    }

    @Test
    public void profileUpdateWithNullsKeepsTheCarTypes() throws Exception {
        login("pw1", false);
        long id = user.getUserId();
        assertEquals(0, call(ApiClient.buildUpdateUserUrl(id, "Al", "US", "a@b.com", "", 1, "", "1", "", "30", "",
                "V3,R20")).retCode);
        // As the profile screen sends it: nulls for the fields it does not edit.
        assertEquals(0, call(ApiClient.buildUpdateUserUrl(id, "Bo", "FR", "a@b.com", null, 2, null, "2", null, "31",
                null, null)).retCode);
        // Logs in again so the user holds the server's record. setUserInfo with a null car type
        // must then leave V3,R20 from that record in place.
        login("pw1", false);
        user.setUserInfo("Bo", "FR", "a@b.com", null, 2, null, "2", null, "31", null, null);
        assertEquals("Bo", user.getNickName());
        assertEquals(2, user.getSex());
        assertEquals("31", user.getUserdata1());
        assertEquals("V3,R20", user.carTypeInfo.getInfo());
    }

    @Test
    public void passwordResetByCodeAndChangedWithTheOldOne() throws Exception {
        assertRefused(call(ApiClient.buildSendCodeUrl("nobody@b.com")));
        assertEquals(0, call(ApiClient.buildSendCodeUrl("a@b.com")).retCode);
        assertRefused(call(ApiClient.buildUpdatePwdByCodeUrl("a@b.com", "pw2", "x")));
        // codeFor gives the code the server issued for the address, so the reset uses the real
        // code; after it, the old password is refused.
        assertEquals(0, call(ApiClient.buildUpdatePwdByCodeUrl("a@b.com", "pw2", server.codeFor("a@b.com"))).retCode);
        assertRefused(call(ApiClient.buildLoginUrl("a@b.com", "pw1", false)));
        login("pw2", false);

        assertRefused(call(ApiClient.buildUpdatePwdByOldUrl(user.getUserId(), "pw3", "pw1")));
        assertEquals(0, call(ApiClient.buildUpdatePwdByOldUrl(user.getUserId(), "pw3", "pw2")).retCode);
        login("pw3", false);
    }

    @Test
    public void accountDeletedOnlyWithItsPassword() throws Exception {
        login("pw1", false);
        assertRefused(call(ApiClient.buildLogoutUrl(user.getUserId(), "wrong", null)));
        assertEquals(0, call(ApiClient.buildLogoutUrl(user.getUserId(), "pw1", null)).retCode);
        assertRefused(call(ApiClient.buildLoginUrl("a@b.com", "pw1", false)));
    }

    @Test
    public void noServerGivesAnErrorAndAMessage() throws Exception {
        // Stopping the server early makes the request fail: retCode is -1 and the message is the
        // acc_rqFail string.
        server.stop();
        ApiClient.ServerResponse r = call(ApiClient.buildLoginUrl("a@b.com", "pw1", false));
        assertEquals(-1, r.retCode);
        assertEquals(ctx.getString(com.mjx.hyper4wd.R.string.acc_rqFail), r.getDisplayMessage(ctx));
    }
}
