// Stand-in for the car's Bluetooth LE remote (a device), for tests and the start run: see the class comment.
package stubs.car;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the radio-controlled car's Bluetooth LE remote (a device, not rebuilt), for tests and
 * the start run. It drives Robolectric's Bluetooth shadows: it advertises its name and the
 * manufacturer tag "mjx_car", offers service 0xAE3A with write 0xAE3B and notify 0xAE3C, and while
 * connected with notifications on it pushes a device-info (0x01) and a car-info (0x02) frame every
 * 100 ms, computed from the public state below. Frames the app writes are reassembled by their
 * length byte: 0x01 renames it (and re-advertises), 0x02 sets the lamp bit of the next device-info.
 */
public class StandInCar {
    static UUID uuid16(int id) { return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id)); }
    public static final UUID SERVICE = uuid16(0xAE3A), WRITE = uuid16(0xAE3B), NOTIFY = uuid16(0xAE3C), CCCD = uuid16(0x2902);
    static final String TAG = "mjx_car";
    static final long PERIOD_MS = 100;

    // State a run sets.
    public volatile int throttle = 125, steering = 125;           // sticks 0..250, neutral 125
    public volatile float rcVolt = 4.0f, carVolt = 7.4f;           // volts
    public volatile boolean lamp, online = true, gpsFix, genuineBattery = true;
    public volatile int speedCms;                                 // ground speed, cm/s, heading north
    public volatile double lat = 22.5, lon = 114.0;
    public volatile int carType = 3;
    public volatile String name;
    public volatile boolean gpsModule = true;                     // false: car-info says "no GPS module"

    public final BluetoothDevice device;
    final BluetoothAdapter adapter;
    final long powerOn = SystemClock.elapsedRealtime();
    final Handler main = new Handler(Looper.getMainLooper());
    final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattCharacteristic writeCh = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    final BluetoothGattCharacteristic notifyCh = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE);
    final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    BluetoothGatt gatt;
    BluetoothGattCallback app;

    public StandInCar(BluetoothAdapter adapter, String name, String address) {
        this.adapter = adapter;
        this.name = name;
        notifyCh.addDescriptor(cccd);
        service.addCharacteristic(writeCh);
        service.addCharacteristic(notifyCh);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Puts an advertisement (flags, name, manufacturer tag) where the next LE scan finds it. */
    public void advertise() {
        shadowOf(device).setName(name);
        byte[] nm = name.getBytes(StandardCharsets.UTF_8), tag = TAG.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2); ad.write(0x01); ad.write(0x06);
        ad.write(nm.length + 1); ad.write(0x09); ad.write(nm, 0, nm.length);
        ad.write(tag.length + 2); ad.write(0xFF); ad.write(tag, 0, tag.length); ad.write(0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -60, SystemClock.elapsedRealtimeNanos()));
    }

    void onConnect(BluetoothGatt g) {
        gatt = g;
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Link());
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(notifyCh);
        cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        main.post(() -> shadowOf(g).notifyConnection(device.getAddress()));
        main.postDelayed(this::tick, PERIOD_MS);
    }

    void tick() {
        BluetoothGatt g = gatt;
        if (g == null || !shadowOf(g).isConnected() || shadowOf(g).isClosed()) return;
        if (Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notifyApp(g, frame(0x01, devInfo()));
            byte[] car = carInfo();
            if (!gpsModule) car[0] |= (byte) 0x80;
            notifyApp(g, frame(0x02, car));
        }
        main.postDelayed(this::tick, PERIOD_MS);
    }

    void notifyApp(BluetoothGatt g, byte[] f) {
        notifyCh.setValue(f);
        app.onCharacteristicChanged(g, notifyCh);
    }

    static int tenths(float v) { return Math.round(v * 10) & 0xFF; }
    static int amplitude(int stick) { return Math.min(100, Math.abs(stick - 125) * 100 / 125); }

    byte[] devInfo() {
        int secs = (int) ((SystemClock.elapsedRealtime() - powerOn) / 1000);
        return bytes((lamp ? 0x80 : 0) | (carType & 0x07), ((carType >> 3) & 0x07) << 5 | 0x1F, tenths(rcVolt),
                throttle, steering, 0, amplitude(steering), (online ? 0 : 0x80) | amplitude(throttle),
                secs >> 16, secs >> 8, secs, 0, 0, 0, tenths(carVolt));
    }

    byte[] carInfo() {
        int la = (int) Math.round(lat * 1e7), lo = (int) Math.round(lon * 1e7);
        return bytes(gpsFix ? 9 : 0, speedCms, speedCms >> 8, 0, 0,
                la, la >> 8, la >> 16, la >> 24, lo, lo >> 8, lo >> 16, lo >> 24, genuineBattery ? 0x80 : 0);
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** [0xA5][sum of bytes 2..len-1][len][cmd][payload]. */
    static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xA5; f[2] = (byte) f.length; f[3] = (byte) cmd;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int sum = 0;
        for (int i = 2; i < f.length; i++) sum += f[i] & 0xFF;
        f[1] = (byte) sum;
        return f;
    }

    synchronized void received(byte[] chunk) {
        rx.write(chunk, 0, chunk.length);
        byte[] b = rx.toByteArray();
        int at = 0;
        while (at < b.length) {
            if ((b[at] & 0xFF) != 0xA5) { at++; continue; }
            if (b.length - at < 3 || b.length - at < (b[at + 2] & 0xFF)) break;
            byte[] f = Arrays.copyOfRange(b, at, at + Math.max(4, b[at + 2] & 0xFF));
            at += f.length;
            if (Arrays.equals(f, frame(f[3] & 0xFF, Arrays.copyOfRange(f, 4, f.length)))) act(f[3] & 0xFF, Arrays.copyOfRange(f, 4, f.length));
        }
        rx.reset();
        rx.write(b, at, b.length - at);
    }

    void act(int cmd, byte[] p) {
        if (cmd == 0x02 && p.length > 0) {
            lamp = (p[0] & 0x80) != 0;
        } else if (cmd == 0x01) {
            int end = 0;
            while (end < p.length && p[end] != 0) end++;
            name = new String(p, 0, end, StandardCharsets.UTF_8);
            advertise();
        }
    }

    /** Sits between the shadow GATT and the app's callback: takes the app's writes, and delivers
     *  connection changes later, as a real stack does, rather than inside disconnect(). */
    class Link extends BluetoothGattCallback {
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            main.post(() -> app.onConnectionStateChange(g, status, state));
        }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) { app.onCharacteristicRead(g, ch, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (WRITE.equals(ch.getUuid())) received(shadowOf(g).getLatestWrittenBytes());
            app.onCharacteristicWrite(g, ch, status);
        }
    }
}
