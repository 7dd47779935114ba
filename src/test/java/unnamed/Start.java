package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.activity.LauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.car.StandInCar;

/**
 * The start (README): runs the app as Android does, on Robolectric, which plays the host. With the
 * account server stand-in and the stand-in car running, it starts the manifest's launcher activity,
 * then each activity the shown one starts, as the system would; it prints each screen that shows and
 * writes its screenshot to target/screen-N-Name.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer();
        ApiClient.serverUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        new StandInCar(adapter, "RC-Car", "C0:FF:EE:00:00:01").advertise();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
            if (shown != null) shown.pause().stop().destroy();
            shown = next;
            shadowOf(Looper.getMainLooper()).idle();
            String file = "target/screen-" + n + "-" + cls.getSimpleName() + ".png";
            screenshot(shown.get(), file);
            System.out.println("Screen " + n + ": " + cls.getName() + " (" + file + ")");
            intent = LauncherTest.awaitNextStarted(shown.get(), 5000);
        }
        server.stop();
    }

    private static void screenshot(Activity act, String file) throws Exception {
        View root = act.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
