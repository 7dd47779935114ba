/*
 * Runs BleUtil end to end against the car from ActCtrlDriveTest.standInCar under Robolectric's
 * Bluetooth shadows: scanning, connecting, telemetry, commands, chunked writes and disconnects.
 * Frames are built by lxMjxCarPro and sent with write, writeWithRetry or writeChunked. The car's
 * notifications are routed back into lxMjxCarPro through notifyListener. Results that arrive on
 * other threads are awaited by polling the car's fields with short sleeps and through run. BleUtil
 * is a singleton, so each test connects afresh.
 */
package unnamed;

import static com.activity.ctrl.ActCtrlTripTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.activity.ctrl.ActCtrlDriveTest;
import com.velbeRel.lxMjxCarPro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.car.StandInCar;

@RunWith(RobolectricTestRunner.class)
public class BleUtilTest {
    private final BleUtil ble = BleUtil.getInstance();
    private BluetoothAdapter adapter;
    private StandInCar car;

    @Before
    public void setUp() throws Exception {
        // The car comes with scan, connect and fine location permissions granted before any scan
        // or connect.
        car = ActCtrlDriveTest.standInCar(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /**
     * Sequence shared by the later tests: advertise, scan once, stop, connect to the first device
     * found, then call run(200). Index 0 is taken without checking, so the car must be the only
     * result.
     */
    private void connectToCar() {
        car.advertise();
        ble.startScan();
        ble.stopScan();
        ble.connectDevice(ble.devices.get(0));
        run(200);
    }

    @Test
    public void scanConnectTelemetryLampAndDisconnectReachTheCar() throws Exception {
        // A second advertiser named Headset is added so the scan has a device to filter out; only
        // the car may end up in devices.
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Headset");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other,
                ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06, 3, 0x09, 'H', 's'}), -40, 0));
        car.advertise();
        lxMjxCarPro pro = lxMjxCarPro.getInstance();
        List<BleUtil.ConnState> states = new ArrayList<>();
        ble.stateListener = (s, d) -> states.add(s);
        // Notifications go straight to onPressCbkData, so telemetry from the car fills mCarInFo
        // and mDevInFo.
        ble.notifyListener = pro::onPressCbkData;

        assertEquals(0, ble.startScan()); // the car's tag ends its scan record: containsBytes used to miss it
        assertEquals(1, ble.devices.size());
        assertEquals("RC-Car", ble.devices.get(0).getDisplayName());
        ble.stopScan();

        // Telemetry the car reports once connected: 300 is expected back unchanged as the speed,
        // and 7.6 as the device battery voltage.
        car.speedCms = 300;
        car.carVolt = 7.6f;
        assertEquals(0, ble.connectDevice(ble.devices.get(0)));
        run(1000);
        assertTrue(ble.isConnected());
        assertEquals(300, pro.mCarInFo.speed, 0.01);
        assertEquals(7.6f, pro.mDevInFo.devBatV, 0.01f);
        assertTrue(pro.bCarOnline());
        assertFalse(pro.mDevInFo.bLed);

        // write returns 1 here. The loop then waits up to 2 s (200 times 10 ms) for the car to
        // switch its lamp, and run lets the reported state set bLed.
        assertEquals(1, ble.write(pro.setLedOnOff(true), 200L));
        for (int i = 0; i < 200 && !car.lamp; i++) Thread.sleep(10);
        run(200);
        assertTrue(pro.mDevInFo.bLed);

        states.clear();
        // states was cleared just before, so its first entry is the state reported for this drop.
        shadowOf(ble.gatt).notifyDisconnection(car.device.getAddress()); // the car drops the link cleanly
        run(1000);
        assertEquals(BleUtil.ConnState.DisCneted, states.get(0));
        // The link is up again afterwards because connectDevice re-establishes it after a drop the
        // app did not request.
        assertTrue(ble.isConnected()); // connectDevice reconnects

        ble.disconnect();
        run(200);
        assertFalse(ble.isConnected());
        assertEquals(BleUtil.ConnState.DisCneted, states.get(states.size() - 1));
        // connect is given the device directly, since disconnect left none stored; it returns 0
        // and connects within the run.
        assertEquals(0, ble.connect(ble.devices.get(0))); // no device stored
        run(1000);
        assertTrue(ble.isConnected());
        ble.disconnect();
    }

    @Test
    public void aLongNameGoesOutInChunksAndTheCarAdvertisesIt() throws Exception {
        connectToCar();
        assertEquals(1, ble.write(lxMjxCarPro.getInstance().setDevName("RC-Car-Renamed-Longer"), 500L));
        // The long name goes out in chunks and is complete on the car only after the last one; the
        // loop waits up to 2 s for the name to change.
        for (int i = 0; i < 200 && car.name.equals("RC-Car"); i++) Thread.sleep(10);
        ble.disconnect();
        ble.startScan();
        assertEquals("RC-Car-Renamed-Longer", ble.devices.get(0).getDisplayName());
        ble.stopScan();
    }

    @Test
    public void eachChunkGoesOutOnceAndRejectionsUseUpTheRetries() throws Exception {
        connectToCar();
        List<Integer> results = new ArrayList<>();
        // Every reported write result is collected, so the test can count how many times a chunk
        // went out.
        ble.writeListener = (d, r, data) -> results.add(r);
        assertEquals(1, ble.writeWithRetry(lxMjxCarPro.getInstance().setLedOnOff(true), 200L, 2));
        Thread.sleep(300);
        run(20);
        // One successful write gives exactly one result of 1, so no chunk was reported twice.
        assertEquals(Arrays.asList(1), results);
        results.clear();
        shadowOf(ble.gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        // With every write rejected, the call still returns 1. The listener sees one 0 for each of
        // the two allowed attempts and no more.
        assertEquals(1, ble.writeWithRetry(lxMjxCarPro.getInstance().setLedOnOff(false), 200L, 2));
        Thread.sleep(300);
        run(20);
        assertEquals(Arrays.asList(0, 0), results);
        ble.disconnect();
    }

    @Test
    public void writesToASlowCarGoOutWholeAndADisconnectEndsASend() throws Exception {
        connectToCar();
        BluetoothGattCallback link = shadowOf(ble.gatt).getGattCallback();
        // Each write callback is forwarded first and then held for 100 ms, making the car slow so
        // that later writes queue behind earlier chunks.
        shadowOf(ble.gatt).setGattCallback(new BluetoothGattCallback() { // takes 100 ms a chunk
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                link.onCharacteristicWrite(g, ch, status);
                try { Thread.sleep(100); } catch (InterruptedException e) { }
            }
        });
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any background thread are captured instead of lost, so a crash in the
        // sending thread fails the final assertion; the old handler is restored before that check.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        lxMjxCarPro pro = lxMjxCarPro.getInstance();
        ble.write(pro.setDevName("RC-Car-Renamed-Longer"), 500L);
        Thread.sleep(30);
        // Sent 30 ms after the long name, while its chunks are still going out. Both must arrive
        // whole: the lamp on and the full name.
        ble.write(pro.setLedOnOff(true), 500L);
        for (int i = 0; i < 200 && !car.lamp; i++) Thread.sleep(10);
        assertTrue(car.lamp);
        assertEquals("RC-Car-Renamed-Longer", car.name);

        ble.writeChunked(pro.setDevName("RC-Car-Renamed-Again"), 500L);
        Thread.sleep(30);
        // Disconnects while the chunked send is under way; 300 ms later no thread may have thrown.
        ble.disconnect();
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertNull(crash.get());
    }
}
