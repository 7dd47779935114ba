/*
 * Tests the Firebase messaging service. A message that carries a notification part must post one
 * notification, and tapping it must start the login screen with the message's data. A new push
 * token must be stored in preferences and sent to a local AccountServer, and a later token must
 * win over the retries of an earlier one. assertPosted is also used by UmengPushTest. Both token
 * tests set the static ApiClient server address and user before starting the service.
 */
package com.melvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.activity.login.ActLogin;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.AccountServer;
import unnamed.ApiClient;
import unnamed.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The one posted notification: its title and text, and the screen its tap starts. */
    static Intent assertPosted(String title, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, so a stray one from an earlier message fails
        // here.
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent makes Robolectric record the activity it starts, which
        // getNextStartedActivity hands back for checks on its component and extras.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firebaseMessageWithNotificationOpensTheAppWithTheMessage() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle b = new Bundle();
        b.putString("msg", "tyre check");
        // A bundle with only data keys gives a data message, and the service posts nothing for it.
        service.onMessageReceived(new RemoteMessage(b));
        assertEquals(0, shadowOf(nm).size());
        // The same bundle is reused, so the second message keeps msg alongside these keys, which
        // give the RemoteMessage built from the bundle its notification part.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", "Hyper");
        b.putString("gcm.notification.body", "New firmware");
        service.onMessageReceived(new RemoteMessage(b));

        Intent tap = assertPosted("Hyper", "New firmware");
        assertEquals(ActLogin.class.getName(), tap.getComponent().getClassName());
        // The data value msg reaches the started screen under the extra XXH.
        assertEquals("tyre check", tap.getStringExtra("XXH"));
    }

    @Test
    public void newTokenIsKeptAndReachesTheAccountServer() throws Exception {
        AccountServer server = new AccountServer();
        ApiClient.serverUrl = server.url();
        // The token is uploaded for this user; the server is queried below under the same id, 7.
        ApiClient.USER_INFO.parseFromJson("{\"userId\":7}", 0);
        try {
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-1");
            assertEquals("tok-1", PrefsUtil.get(app, "ePushDevTokenKey3", ""));
            // The upload runs off the test thread, so the server is polled every 50 ms for up to
            // about 5 s.
            for (int i = 0; i < 100 && server.pushToken(7, 3) == null; i++) Thread.sleep(50);
            assertEquals("tok-1", server.pushToken(7, 3));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNewerTokenStopsTheRetriesOfTheOlderOne() throws Exception {
        AccountServer server = new AccountServer();
        ApiClient.USER_INFO.parseFromJson("{\"userId\":7}", 0);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        try {
            // Port 1 on the loopback refuses connections, so uploads of the first token keep
            // failing.
            ApiClient.serverUrl = "http://127.0.0.1:1/";   // unreachable: tok-1 is retried every 6 s
            service.onNewToken("tok-1");
            Thread.sleep(500);
            ApiClient.serverUrl = server.url();
            service.onNewToken("tok-2");
            // Waiting longer than the 6 s retry gap gives any retry of tok-1 time to reach the now
            // reachable server; the stored token must still be tok-2.
            Thread.sleep(7000);
            assertEquals("tok-2", server.pushToken(7, 3));
        } finally {
            server.stop();
        }
    }
}
