package com.melvirex;

import static com.melvirex.PushTest.assertPosted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.activity.other.ActMsg;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import stubs.jobs.StandInJobScheduler;

/**
 * The Umeng push job as the SDK runs it. A class of its own: the SDK keeps its PushAgent and its
 * settings for the whole process, bound to the first Application it is given, and Robolectric makes
 * a new Application for each test of a class in one process, so only a class's first test sees the
 * SDK as an app's process does.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void messageHandedToTheSdkEndsInTheAppsNotificationOpeningTheMessageScreen() throws Exception {
        // lxApplication has started: the SDK keeps the app's message service through its provider.
        String service = "";
        for (int i = 0; i < 100 && service.isEmpty(); i++) {
            Thread.sleep(50);
            service = PushAgent.getInstance(app).getPushIntentServiceClass();
        }
        assertEquals(UmPushIntentService.class.getName(), service);
        StandInJobScheduler.install(app);

        // The SDK's entry: its channel service's onMessage, which takes the message (a JSON body) once
        // the service has checked and decrypted it. Its start command takes only bodies encrypted with
        // the keys that PushAgent.register keeps (the app does not register), and the channel that
        // sends them runs native code in ":channel", which cannot run here.
        String body = "{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"extra\":{\"displayType\":\"race\"},"
                + "\"body\":{\"title\":\"Hyper\",\"text\":\"Race tonight\",\"custom\":\"c-42\"}}";
        UmengIntentService channel = Robolectric.setupService(UmengIntentService.class);
        Method onMessage = UmengIntentService.class.getDeclaredMethod("onMessage", Context.class, Intent.class);
        onMessage.setAccessible(true);
        onMessage.invoke(channel, channel, new Intent().putExtra("id", "m1").putExtra("body", body));
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Intent tap = assertPosted("Hyper", "Race tonight");
        assertEquals(ActMsg.class.getName(), tap.getComponent().getClassName());
        assertEquals("c-42", tap.getStringExtra("XXH"));
    }
}
