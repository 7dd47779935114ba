/*
 * Keeps one shared helper for a BLE central that scans for nearby advertisers, connects to one of
 * them over GATT and exchanges data through one write and one notify characteristic. Scan results
 * from either scanner API pass through addScanResult, which keeps only devices whose advertisement
 * contains FRAME_HEADER, in the shared devices list. connectDevice opens the GATT with this object
 * as its callback. The connection and discovery callbacks then pick the characteristics, turn on
 * notifications and publish the state. writeWithRetry and writeChunked send payload-sized chunks
 * on background threads that hold the instance lock, and pace them with writePending, which
 * onCharacteristicWrite clears. init must run first, because until it sets adapterState every
 * state check returns ERR_NOT_INIT.
 */
package unnamed;

import androidx.core.content.PermissionChecker;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The singleton is itself the GattCallback given to connectGatt, so every on* override below runs
 * on the platform's Bluetooth callback thread, not on the thread that called connect.
 */
public class BleUtil extends BluetoothGattCallback {

    private static final String TAG = "BleUtil";
    private static final String LOCK_PREFIX = "Lock-";
    /**
     * Payload per chunk under the default ATT MTU of 23: 23 minus the 3-byte ATT header gives 20.
     * mtu and getMtuPayloadSize never go below it.
     */
    private static final int DEFAULT_PAYLOAD_SIZE = 20;//ble 默认MTU的payload尺寸
    /**
     * addScanResult keeps a device only if this byte sequence appears somewhere in its scan
     * record, at any offset, as found by containsBytes.
     */
    private static final byte[] FRAME_HEADER = {-1, 109, 106, 120, 95, 99, 97, 114, 0};//广播包头
    /**
     * Not final; only writeCharacteristicValue reads it, as its busy-wait limit in milliseconds.
     */
    private static long WAIT_TIMEOUT = 2000;

    /**
     * Built eagerly when the class loads, so the Handler field below is also created at that
     * moment.
     */
    private static final BleUtil ins = new BleUtil();
    /**
     * Always the application context, set by init or checkSupportBle. showProgress and the
     * permission check need it, so they depend on one of those having run.
     */
    private Context context = null;
    private BluetoothLeScanner scanner = null;
    private BluetoothManager manager = null;
    private BluetoothAdapter adapter = null;
    private BluetoothGattCharacteristic writeCharacteristic = null;//BLE写通道
    private BluetoothGattCharacteristic notifyCharacteristic = null;//BLE通知通道

    /**
     * Target of the current or last connection. connect, the reconnect paths and setConnState's
     * listener call all read it, and resetConnection clears it.
     */
    private BleDevice connectedDevice = null;//已连接的设备
    private ProgressDialog progressDialog;
    /**
     * Every access in this class holds this list's own monitor, because scan callbacks add to it
     * on a Bluetooth thread while callers clear or refresh it.
     */
    public final List<BleDevice> devices = new ArrayList<>();
    private boolean scanning = false;//正在扫描
    /**
     * Becomes true once onConnectionStateChange has started service discovery. Both write methods
     * refuse to send while it is false.
     */
    private boolean ready = false;
    /**
     * Public, and replaced or cleared by connect, resetConnection and the disconnect callbacks.
     * The write threads copy it to a local before use for that reason.
     */
    public BluetoothGatt gatt = null;

    /**
     * 检查手机状态返回值定义：负数为错误代码
     */
    public static final int SUCCESS = 0;//手机支持蓝牙且蓝牙已打开
    public static final int ERR_NOT_SUPPORTED = -1;//手机不支持蓝牙
    public static final int ERR_BT_OFF = -2;//蓝牙关闭
    public static final int ERR_BT_OPEN_FAIL = -3;//蓝牙开启异常
    public static final int ERR_BT_OPENING = -4;//蓝牙开启中
    public static final int ERR_NO_PERMISSION = -5;//蓝牙没有权限
    public static final int ERR_NOT_INIT = -6;//蓝牙未初始化

    /**
     * -1 means init has not run, or the phone lacks the BLE feature, 0 means no adapter was found,
     * and 1 means an adapter is available. checkBluetoothState and isBleSupported read only this
     * value.
     */
    private int adapterState = -1;
    /**
     * The no-argument constructor binds to the Looper of the thread that builds the singleton.
     * Every listener call that goes through handler.post runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by connectDevice and cleared by disconnect. While it is set, both disconnect branches of
     * onConnectionStateChange call connect again with connectedDevice.
     */
    private boolean autoReconnect = false;
    /**
     * Scan callback for the pre-Lollipop API, which startScan uses below API 21.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices that advertise no name are dropped before the header check.
            if (TextUtils.isEmpty(device.getName())) {
                return;
            }
            int ret = addScanResult(device, rssi, scanRecord);
            // Return value 0 means a new device was added. An update to a known device (1) or a
            // rejected one (negative) does not refresh the list listener.
            if ((ret == 0) && changeListener != null) {
                changeListener.onListChanged();
            }
        }
    };

    /**
     * Scan callback for the BluetoothLeScanner API. Only onScanResult does work; batches and
     * failures fall through to the base class.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) {
                return;
            }
            // Same filter as the legacy callback: no device or no name, no entry.
            BluetoothDevice device = result.getDevice();
            if (device == null || TextUtils.isEmpty(device.getName())) {
                return;
            }
            final byte[] scanRecord = result.getScanRecord().getBytes();
            int rssi = result.getRssi();
            // The scan record's raw bytes are what addScanResult searches for FRAME_HEADER and
            // stores on the BleDevice.
            int ret = addScanResult(device, rssi, scanRecord);
            if ((ret == 0) && changeListener != null) {
                changeListener.onListChanged();
            }
        }
    };

    /**
     * mtuRequested and mtuRequestTime together make writeWithRetry return -3 for up to 1000 ms
     * after a successful requestMtu call. onMtuChanged clears both.
     */
    private boolean mtuRequested = false;
    private long mtuRequestTime = 0;
    /**
     * Holds the ATT MTU minus 3. For example, an onMtuChanged value of 247 gives 244. Discovery, a
     * disconnect and resetConnection set it back to 20.
     */
    private int mtu = DEFAULT_PAYLOAD_SIZE;//当前连接的MTU载荷尺寸，byte
    /**
     * Stamped after every chunk attempt in both write threads.
     */
    private long lastWriteTime = 0;
    /**
     * Set while a chunk that writeWithRetry or writeChunked wrote awaits its
     * onCharacteristicWrite, so waitNotBusy counts the GATT busy until then.
     */
    private volatile boolean writePending = false;

    /**
     * 扫描状态监听器
     */
    public ScanStateListener scanListener = null;

    /**
     * 列表改变监听，用于的界面刷新设备列表
     */
    public ChangeListener changeListener = null;

    /**
     * 连接状态
     */
    private ConnState connState = ConnState.DisCneted;

    /**
     * 连接状态监听器
     */
    public StateListener stateListener = null;

    /**
     * 通知数据监听
     */
    public NotifyListener notifyListener = null;

    /**
     * 写数据监听
     */
    public WriteListener writeListener = null;

    /**
     * 服务获取失败监听器
     */
    public ServicesFailListener servicesFailListener = null;
    /**
     * Text for each code defined above, looked up by getErrorMessage. Any other integer maps to
     * null.
     */
    private static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>(){
        {
            put(SUCCESS, "成功");
            put(ERR_NOT_SUPPORTED, "手机不支持蓝牙");
            put(ERR_BT_OFF, "蓝牙关闭");
            put(ERR_BT_OPEN_FAIL, "蓝牙开启异常");
            put(ERR_BT_OPENING, "蓝牙开启中");
            put(ERR_NO_PERMISSION, "蓝牙没有权限");
            put(ERR_NOT_INIT, "蓝牙未初始化");
        }
    };

    /**
     * 连接状态类型定义
     */
    public enum ConnState {
        /**
         * connect sets Cneting, setupCharacteristics and findWriteCharacteristic set Cneted,
         * findWriteCharacteristic sets NoChChanl, and resets and disconnects set DisCneted.
         */
        Nil, DisCneted, Cneting, Cneted, NoChChanl;
    }

    /**
     * 扫描状态监听，如开始扫描、停止扫描
     */
    public interface ScanStateListener {
        void onScanStateChanged(boolean scanning);
    }

    /**
     * 列表改变监听，用于的界面刷新设备列表
     */
    public interface ChangeListener {
        void onListChanged();
    }

    /**
     * 连接状态监听
     */
    public interface StateListener {
        void onStateChanged(ConnState state, BleDevice device);
    }

    /**
     * 通知数据监听
     */
    public interface NotifyListener {
        void onDataReceived(byte[] data);
    }

    /**
     * 写数据返回
     */
    public interface WriteListener {
        void onWriteResult(BleDevice device, int result, byte[] data);
    }

    /**
     * 获取BLE服务失败
     */
    public interface ServicesFailListener {
        void onServicesFailed(BluetoothDevice device);
    }

    /**
     * 检查某数据包是否包含指定头
     *
     * @param pSrcByteArray
     * @param pSubByteArray
     * @return
     */
    public static boolean containsBytes(byte[] pSrcByteArray, byte[] pSubByteArray) {
        // Neither array may be null. Also, a pattern longer than the source can never match.
        if (pSrcByteArray == null || pSubByteArray == null) {
            return false;
        }
        int SrcLength = pSrcByteArray.length, SubLength = pSubByteArray.length;
        if (SrcLength < SubLength) {
            return false;
        }
        // Counts how many leading pattern bytes have matched in a row ending at the current index.
        int matched = 0;
        for (int SrcIndex = 0; SrcIndex < SrcLength; SrcIndex++) {
            // The check comes before the comparison, so a full match ending on the last source
            // byte is caught by the final return instead.
            if (matched == SubLength) {
                return true;
            }
            if (pSrcByteArray[SrcIndex] == pSubByteArray[matched]) {
                matched++;
            } else {
                // On a mismatch the run restarts at zero. The search stops early once fewer source
                // bytes remain than the pattern is long. Example: src {5,1,2,3} and sub {1,2,3}:
                // index 0 mismatches with 3 bytes remaining, then indices 1 to 3 raise matched to
                // 3, and the final check returns true.
                matched = 0;
                int remain = SrcLength - SrcIndex - 1;
                if (remain < SubLength) {
                    return false;
                }
            }
        }
        // Catches a match whose last byte is the last byte of the source.
        return matched == SubLength;
    }

    /**
     * The only way to reach the instance, since the constructor is private.
     */
    public static BleUtil getInstance() {
        return ins;
    }

    private BleUtil() {
    }

    /**
     * The field changes at once, but the listener runs later on the handler thread. It gets the
     * captured state, and connectedDevice as it stands when the Runnable runs. After
     * resetConnection, that is null.
     */
    private void setConnState(final ConnState connState) {
        this.connState = connState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChanged(connState, connectedDevice);
                }
            }
        });
    }

    /**
     * 打开通知
     *
     * @param gatt
     * @param ch
     */
    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        // Descriptors are written only if the local notification flag was set. Each descriptor on
        // the characteristic gets the enable-notification value, and the writes are issued back to
        // back.
        if (gatt.setCharacteristicNotification(ch, true)) {
            List<BluetoothGattDescriptor> descrs = ch.getDescriptors();
            if (descrs != null && descrs.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descrs) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * 复位蓝牙连接
     */
    private void resetConnection() {
        // close() follows disconnect(), so this GATT delivers no further callbacks. The DisCneted
        // state is therefore published here directly rather than by onConnectionStateChange.
        if (this.gatt != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
        }
        // Clears all per-connection state so the next connect starts from a new GATT with the
        // default payload size.
        writeCharacteristic = null;
        mtu = DEFAULT_PAYLOAD_SIZE;
        notifyCharacteristic = null;
        connectedDevice = null;
        ready = false;
        setConnState(ConnState.DisCneted);
    }

    /**
     * 显示进度对话框
     *
     * @param content 内容
     */
    private void showProgress(String content) {
        // Returns silently when neither init nor checkSupportBle has stored a context.
        if (context == null) {
            return;
        }
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    /**
     * 等待gatt不忙
     *
     * @param gatt
     * @return
     */
    private boolean waitNotBusy(BluetoothGatt gatt, long timeOut) {
        // Polls every 5 ms until the GATT is no longer busy and no written chunk awaits its
        // onCharacteristicWrite, or timeOut ms have passed. It returns true only when a poll saw
        // it idle. If timeOut is zero or negative the loop never runs and the result is false. An
        // interrupted sleep stops waiting and returns the last poll's result.
        long time = System.currentTimeMillis();
        boolean busy = true;
        while (System.currentTimeMillis() - time < timeOut) {
            busy = writePending || isDeviceBusy(gatt);
            if (!busy) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                break;
            }
        }
        return !busy;
    }

    /**
     * Formats bytes for logging. Example: {0x01, (byte)0xAB} gives "(2)[01,ab]". A negative byte
     * prints as its unsigned two-digit form, because %x on a Byte uses 8 bits. Null or empty input
     * gives the text "null".
     */
    public static String toHexString(final byte[] data) {
        if (data == null || data.length == 0) {
            return "null";
        }
        StringBuffer buf = new StringBuffer();
        buf.append("(" + data.length + ")[");
        for (int i = 0; i < data.length; i++) {
            buf.append(String.format(Locale.ENGLISH, "%s%02x", i == 0 ? "" : ",", data[i]));
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * 描述通道的属性
     *
     * @param propery
     * @return
     */
    public String describeProperties(int propery) {
        // Appends one label per set property bit, in this fixed order, joined by "|". Example:
        // 0x12 (READ 0x02 and NOTIFY 0x10) gives "读|通知". No known bit gives an empty string.
        StringBuffer sb = new StringBuffer();
        if ((propery & BluetoothGattCharacteristic.PROPERTY_BROADCAST) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("广播");
        }
        if ((propery & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("读");
        }
        if ((propery & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("写回");
        }
        if ((propery & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("写");
        }
        if ((propery & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("通知");
        }
        if ((propery & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("标识");
        }
        if ((propery & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("写签");
        }
        if ((propery & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("扩展");
        }
        return sb.toString();
    }

    /**
     * 初始化，必须首先调用以获得引用
     *
     * @param context
     */
    public void init(@NonNull Context context) {
        // Stores the application context rather than the caller's, so the singleton holds no
        // Activity.
        this.context = context.getApplicationContext();
        // Without the BLE feature, adapterState stays -1. Later state checks then report
        // ERR_NOT_INIT rather than ERR_NOT_SUPPORTED.
        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        adapterState = (adapter != null) ? 1 : 0;
    }

    /**
     * 判断是否就绪
     *
     * @return
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * 检查蓝牙状态
     *
     * @return SUCCESS=0或者负数错误
     */
    public int checkBluetoothState() {
        // Checks run in order: init missing, no adapter, adapter disabled. Only when all pass does
        // the method return SUCCESS.
        if (adapterState == -1) {
            return ERR_NOT_INIT;
        }
        return isBleSupported() ? (adapter.isEnabled() ? SUCCESS : ERR_BT_OFF) : ERR_NOT_SUPPORTED;  // 手机不支持蓝牙
    }

    /**
     * 是否正在扫描
     *
     * @return
     */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * 是否支持蓝牙
     *
     * @return
     */
    public boolean isBleSupported() {
        return adapterState == 1;
    }

    /**
     * 尝试打开蓝牙
     *
     * @return 0 成功  /  负数失败
     */
    public int openBluetooth() {
        // Only ERR_BT_OFF leads to an enable attempt. Every other state code, SUCCESS included, is
        // returned unchanged.
        int ret = checkBluetoothState();
        if (ret == ERR_BT_OFF) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
                    ret = ERR_NO_PERMISSION;
                } else {
                    // enable() only starts turning the adapter on, so success is reported as
                    // ERR_BT_OPENING, not SUCCESS. Callers must check again later.
                    if (adapter.enable()) {
                        ret = ERR_BT_OPENING;
                    } else {
                        ret = ERR_BT_OPEN_FAIL;
                    }
                }
            } else {
                if (adapter.enable()) {
                    ret = ERR_BT_OPENING;
                } else {
                    ret = ERR_BT_OPEN_FAIL;
                }
            }
        }
        return ret;
    }

    /**
     * Looks up a field declared directly on the object's runtime class, not an inherited one. A
     * missing name throws NoSuchFieldException.
     */
    public Object getPrivateField(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = obj.getClass();
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    private boolean isDeviceBusy(BluetoothGatt gatt) {
        boolean ret;
        try {
            // Reads the GATT's private busy flag by reflection. Any failure counts as not busy, so
            // waitNotBusy then relies on writePending alone.
            ret = (boolean) getPrivateField(gatt, "mDeviceBusy");
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 检查设备是否在扫描列表中
     *
     * @return -1参数异常 0不在 1在
     */
    private int containsDevice(BluetoothDevice dev) {
        // Membership uses BluetoothDevice.equals, which compares by hardware address, not by the
        // BleDevice wrapper.
        if (dev == null) {
            return -1;
        }
        synchronized (devices) {
            for (BleDevice bleDevice : devices) {
                if (bleDevice.device.equals(dev)) {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * 获取MTU载入尺寸，byte
     *
     * @return
     */
    public int getMtuPayloadSize() {
        // Guards the result to at least 20 bytes, whatever mtu holds.
        return Math.max(mtu, DEFAULT_PAYLOAD_SIZE);
    }

    /**
     * 请求MTU
     *
     * @param mtu 期望MTU
     * @return
     */
    public synchronized int requestMtu(int mtu) {
        // synchronized shares the instance lock with the write threads, so a request made during a
        // send waits until that send's thread finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (gatt == null) {
                return -1;
            }
            mtuRequestTime = System.currentTimeMillis();
            // The argument is a payload size; 3 bytes are added for the ATT header. Example: 244
            // asks for an MTU of 247. The granted value arrives later in onMtuChanged.
            mtuRequested = gatt.requestMtu(mtu + 3);
            Logger.info(TAG, "requestMtu: reqSize:%d[%d]   ret:%b", mtu, this.mtu, mtuRequested);
            // -2 means the stack refused to queue the request. The pending flag stays false, so
            // writes are not held back.
            if (!mtuRequested) {
                return -2;
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 根据设备描述信息连接设备
     *
     * @param dev
     * @return
     */
    public int connect(BleDevice dev) {
        // connectDevice and both reconnect paths store the target in connectedDevice before
        // calling this, and the GATT connection is opened to dev. A bluetooth state error is
        // returned as is. A null device returns 0 without doing anything.
        int ret = checkBluetoothState();
        if (ret != SUCCESS) {
            return ret;
        }
        // The state check runs first, so a missing device reports 0 only when Bluetooth itself is
        // usable.
        if (dev == null || dev.device == null) {
            return 0;
        }
        // A new GATT is opened only when none is held. Otherwise the existing one is asked to
        // rediscover services and reconnect, and the state is not set to Cneting.
        if (gatt == null) {
            int api = Build.VERSION.SDK_INT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the LE transport is forced. autoConnect is false, so the platform
                // makes one direct attempt and does not keep waiting for the device.
                gatt = dev.device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = dev.device.connectGatt(context, false, this);
            }
            setConnState(ConnState.Cneting);
            Logger.info(TAG, "connectBelDevice: 链接 %d", api < Build.VERSION_CODES.M ? 0 : 1);
        } else {
            gatt.discoverServices();
            gatt.connect();
        }
        return 0;
    }

    /**
     * 启动扫描
     *
     * @return
     */
    public int startScan() {
        // Scanning needs the same state as connecting: initialised, adapter present and enabled.
        int ret = checkBluetoothState();
        if (ret != SUCCESS) {
            return ret;
        }
        // A second call while already scanning starts nothing new, but still notifies
        // scanListener.
        if (!scanning) {
            scanning = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
                // Low-latency mode with report delay 0 delivers each advertisement to onScanResult
                // at once, rather than in batches.
                ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(scanMode).setReportDelay(0);
                ScanSettings scanSettings = builder.build();
                // The scanner is fetched on first use and cached for stopScan.
                if (scanner == null) {
                    scanner = adapter.getBluetoothLeScanner();
                }
                // A null filter list means every advertiser is reported. Filtering happens later
                // in the callbacks and addScanResult.
                scanner.startScan(null, scanSettings, scanCallback);
            } else {
                adapter.startLeScan(leScanCallback);
            }
        }
        if (this.scanListener != null) {
            this.scanListener.onScanStateChanged(scanning);
        }
        return 0;
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // If Bluetooth is off or not initialised, only the flag is cleared. The scanner is not
        // touched, and scanListener is not told.
        if (checkBluetoothState() != 0) {
            scanning = false;
            return;
        }
        if (scanning) {
            scanning = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Stops the same callback object that startScan registered for this API level.
                    // Errors are printed, and the flag is already cleared.
                    scanner.stopScan(scanCallback);
                } else {
                    adapter.stopLeScan(leScanCallback);
                }
            } catch (Exception t) {
                t.printStackTrace();
            }
        }

        if (this.scanListener != null) {
            this.scanListener.onScanStateChanged(scanning);
        }
    }

    /**
     * 写数据,后台线程中发送，写成功或失败均有回调
     *
     * @param data  数据
     * @param delay 等待时间,ms
     */
    public int write(final byte[] data, final long delay) {
        // One attempt means the first rejected chunk ends the send.
        int retry = 1;//至少重试次数
        return writeWithRetry(data, delay, retry);
    }

    /**
     * Returns -1 for empty data, -2 when not ready or no write characteristic is found, -3 while
     * an MTU request is pending, and 1 once the background thread has started. The real outcome
     * arrives through writeListener on the handler thread. Per chunk, the result is 1 if accepted
     * and 0 if rejected, or -1 once if the GATT stayed busy. Each chunk goes out once the previous
     * one is written; a rejected chunk is sent again, and retry rejections in all end the send.
     */
    public int writeWithRetry(final byte[] data, final long delay, int retry) {
        if (data == null || data.length == 0) {
            return -1;
        }
        // Same guard as writeChunked. A connection whose discovery found no write characteristic
        // is refused here.
        if (!this.ready || this.gatt == null || this.writeCharacteristic == null) {
            return -2;
        }
        long now = System.currentTimeMillis();
        // Only a request made less than one second ago blocks. A pending request older than that
        // no longer holds writes back.
        if (mtuRequested && mtuRequestTime > 0 && now - mtuRequestTime < 1000) {
            return -3;
        }
        // A retry of zero or less still makes one attempt.
        final int attempts = Math.max(1, retry);//尝试次数
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the instance lock keeps concurrent sends from interleaving chunks, and
                // keeps requestMtu from running in the middle of one.
                synchronized (BleUtil.this) {
                    // count is a budget of rejected writes for the whole message, not for each
                    // chunk. Example: 50 bytes with a 20-byte payload go out as 20, 20 and 10.
                    // With retry 2, two rejections anywhere end the send.
                    int count = attempts;
                    int offset = 0;
                    // 每个分包等上一个分包写完再发送；写入失败计一次，直到发完、计数用完或等待超时
                    while (count > 0 && offset < data.length) {
                        // A delay of zero or less means waiting up to 500 ms for the GATT to
                        // become idle, that is for the previous chunk's onCharacteristicWrite.
                        if (!waitNotBusy(gatt, (delay > 0 ? delay : 500))) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (writeListener != null) {
                                        writeListener.onWriteResult(connectedDevice, -1, data);
                                    }
                                }
                            });
                            break;
                        }
                        // The payload size is read again for each chunk, so an MTU change during a
                        // send affects the remaining chunks.
                        int remain = data.length - offset;
                        // The size is read on each pass of the loop.
                        int len = Math.min(getMtuPayloadSize(), remain);
                        final byte[] chunk = new byte[len];
                        for (int j = 0; j < len; j++) {
                            chunk[j] = data[offset + j];
                        }
                        // A disconnect on another thread can clear the GATT or the
                        // characteristic mid-send. The thread then ends without any further
                        // callback.
                        BluetoothGatt g = gatt;
                        BluetoothGattCharacteristic ch = writeCharacteristic;
                        if (g == null || ch == null) {
                            return;
                        }
                        ch.setValue(chunk);
                        // writePending is set before the write so the next waitNotBusy poll sees
                        // the chunk as in flight. It stays set until onCharacteristicWrite clears
                        // it.
                        writePending = true;
                        final boolean ret = g.writeCharacteristic(ch);
                        // Only an accepted chunk moves the offset. A rejected one is copied again
                        // from the same offset on the next pass.
                        if (ret) {
                            offset += len;
                        } else {
                            // A rejected write produces no onCharacteristicWrite, so the flag is
                            // cleared here. Otherwise the next wait would run into its timeout.
                            writePending = false;
                            count--;
                        }
                        // One callback is posted per attempt, carrying that chunk. The -1 timeout
                        // callback above carries the whole message instead.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (writeListener != null) {
                                    writeListener.onWriteResult(connectedDevice, ret ? 1 : 0, chunk);
                                }
                            }
                        });
                        lastWriteTime = System.currentTimeMillis();
                    }
                }
            }
        }).start();
        return 1;
    }

    /**
     * 添加或更新扫描到的设备
     *
     * @return -1参数异常 -2广播包头不匹配 0新设备 1已存在
     */
    private int addScanResult(BluetoothDevice dev, int rssi, byte[] scanRecord) {
        // Returns -1 for a null device, -2 when the record lacks FRAME_HEADER, 0 after adding and
        // 1 after refreshing an existing entry.
        if (dev == null) {
            return -1;
        }
        // A null scan record fails this test inside containsBytes, so the device is dropped with
        // -2.
        if (!containsBytes(scanRecord, FRAME_HEADER)) {
            return -2;
        }
        int ret = 0;
        // Entries are matched by hardware address through BluetoothDevice.equals. A repeat
        // advertisement refreshes rssi, record and timestamp in place.
        synchronized (devices) {
            for (BleDevice bleDevice : devices) {
                if (bleDevice.device.equals(dev)) {
                    bleDevice.update(rssi, scanRecord);
                    ret = 1;
                    break;
                }
            }
            if (ret == 0) {
                devices.add(new BleDevice(dev, rssi, scanRecord));
            }
            return ret;
        }
    }

    /**
     * 写数据
     *
     * @param data
     * @param serviceUUID
     * @param characterUUID
     */
    public void writeCharacteristicValue(BluetoothGatt gatt, byte[] data, UUID serviceUUID, UUID characterUUID) {
        // Runs on the calling thread and blocks it for up to WAIT_TIMEOUT ms. It writes whatever
        // the wait returned, and it does not set writePending.
        if (gatt != null && data != null && data.length != 0) {
            waitNotBusy(gatt, WAIT_TIMEOUT);
            try {
                // A missing service or characteristic raises a NullPointerException. The catch
                // below prints it, and nothing is written.
                BluetoothGattService service = gatt.getService(serviceUUID);
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUUID);
                characteristic.setValue(data);
                gatt.writeCharacteristic(characteristic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 后台线程中发送，发送失败不检查
     *
     * @param data  数据
     * @param delay 等待时间,ms
     */
    public int writeChunked(final byte[] data, final long delay) {
        // Returns -1 for empty data, -2 without a ready connection, and otherwise 1 once the
        // thread is started. No listener hears the outcome.
        if (data == null || data.length == 0) {
            return -1;
        }
        if (!this.ready || this.gatt == null || this.writeCharacteristic == null) {
            return -2;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes the same instance lock as writeWithRetry, so the two kinds of send run one
                // after another.
                synchronized (BleUtil.this) {
                    int offset = 0;
                    while (offset < data.length) {
                        if (delay > 0) {
                            // Each chunk waits for the previous one's onCharacteristicWrite. With
                            // no delay it writes straight away, whether or not the GATT is busy.
                            waitNotBusy(gatt, delay);
                        }
                        int remain = data.length - offset;
                        // Chunks stay at 20 bytes whatever MTU was negotiated.
                        int len = Math.min(DEFAULT_PAYLOAD_SIZE, remain);
                        byte[] chunk = new byte[len];
                        for (int j = 0; j < len; j++) {
                            // The offset advances while copying, before the write, so a rejected
                            // chunk is not sent again.
                            chunk[j] = data[offset++];
                        }
                        // A disconnect on another thread can clear the GATT or the
                        // characteristic mid-send. The thread then ends.
                        BluetoothGatt g = gatt;
                        BluetoothGattCharacteristic ch = writeCharacteristic;
                        if (g == null || ch == null) {
                            return;
                        }
                        ch.setValue(chunk);
                        // Setting writePending here also makes a writeWithRetry queued behind this
                        // send wait for the last chunk's acknowledgement.
                        writePending = true;
                        final boolean ret = g.writeCharacteristic(ch);
                        if (!ret) {
                            writePending = false;
                        }
                        lastWriteTime = System.currentTimeMillis();
                    }
                }
            }
        }).start();
        return 1;
    }

    /**
     * 是否连接上设备
     *
     * @return
     */
    public boolean isConnected() {
        // Only Cneted counts. Cneting and NoChChanl both report false.
        return connState == ConnState.Cneted;
    }

    /**
     * 检查是否已经连接上指定设备
     *
     * @param bel
     * @return
     */
    public boolean isConnectedTo(BleDevice bel) {
        // Matching uses isSameDevice, which compares by identity or by a non-empty address.
        return isConnected() && connectedDevice != null && connectedDevice.isSameDevice(bel);
    }

    /**
     * 检查是否已经连接上指定设备
     *
     * @param bel
     * @return -1参数异常 0不同 1相同
     */
    public int compareDevice(BleDevice bel) {
        // Compares hardware addresses through BluetoothDevice.equals. It does not look at the
        // connection state, so a device that was just dropped can still compare equal.
        if (bel == null || bel.device == null) {
            return -1;
        }
        boolean contains = (connectedDevice != null && connectedDevice.device != null && bel.device.equals(connectedDevice.device));
        return contains ? 1 : 0;
    }

    /**
     * 检查手机环境支持状态
     *
     * @param context Context
     * @return 1成功 0开启失败 -1不支持BLE -2无蓝牙适配器 -3没有权限
     */
    public int checkSupportBle(@NonNull Context context) {
        // Fills the same context, manager and adapter fields as init but leaves adapterState as it
        // is, so checkBluetoothState still depends on init.
        this.context = context.getApplicationContext();
        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -1;
        }
        manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            return -2;
        }
        int ret = 1;
        // From API 31, turning an adapter on needs BLUETOOTH_CONNECT. Without it, -3 is returned
        // and enable is not attempted.
        if (!adapter.isEnabled()) {
            boolean permiOk = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permiOk = checkPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (permiOk) {
                // 1 here means only that enabling has started, not that the adapter is already on.
                ret = adapter.enable() ? 1 : 0;
            } else {
                ret = -3;//Android12，没有权限
            }
        }
        return ret;
    }

    /**
     * 清除所有扫描到的设备
     */
    public void clearDevices() {
        synchronized (devices) {
            devices.clear();
        }
        // Called on the caller's thread, after the lock is released.
        if (changeListener != null) {
            changeListener.onListChanged();
        }
    }

    /**
     * 检查权限
     *
     * @param context
     * @param permiss 权限描述字符串
     * @return true ok
     */
    private static boolean checkPermission(@NonNull Context context, @NonNull String permiss) {
        // Below API 23 permissions are granted at install, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For apps targeting below API 23, PermissionChecker is used, because it also reflects
            // app-op denials that checkSelfPermission does not. On API 23 itself,
            // PermissionChecker is used in both cases.
            if (info.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    return PermissionChecker.checkSelfPermission(context, permiss) == PackageManager.PERMISSION_GRANTED;
                }
                return context.checkSelfPermission(permiss) == PackageManager.PERMISSION_GRANTED;
            } else {
                // A package lookup failure falls through to false.
                return PermissionChecker.checkSelfPermission(context, permiss) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通知通道内容修改
     *
     * @param gatt
     * @param characteristic
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The value is read on the callback thread, before posting, and the listener receives it
        // later on the handler thread.
        final byte[] data = characteristic.getValue();
        super.onCharacteristicChanged(gatt, characteristic);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notifyListener != null) {
                    notifyListener.onDataReceived(data);
                }
            }
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Cleared whatever the status is, so a failed write still lets the next chunk go.
        writePending = false;
    }

    /**
     * 连接状态改变回调
     *
     * @param gatt
     * @param status
     * @param newState
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Two branches: a successful status handles connect and clean disconnect, and any other
        // status is treated as a lost or failed link.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // ready becomes true as soon as discovery has been started. The characteristics
                // are found later, in onServicesDiscovered.
                ready = gatt.discoverServices();
                //连接成功
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //断开连接
                ready = false;
                writeCharacteristic = null;
                mtu = DEFAULT_PAYLOAD_SIZE;
                notifyCharacteristic = null;

                // Each GATT that reports a disconnect is closed, whether or not it is the tracked
                // one.
                gatt.close();
                // Only the tracked GATT is forgotten, and its disconnect published. A callback for
                // an older, already replaced GATT just closes that one.
                if (this.gatt == gatt) {
                    this.gatt = null;
                    setConnState(ConnState.DisCneted);
                }
                // connect then opens a new GATT, since the tracked one was just cleared.
                if (autoReconnect && connectedDevice != null) {
                    connect(connectedDevice);
                }
            }
        } else {
            // DisCneted is published only if the link had reached ready. A failed first attempt,
            // still at Cneting, publishes nothing, so the state stays Cneting.
            boolean wasReady = this.ready;
            this.ready = false;
            this.writeCharacteristic = null;
            mtu = DEFAULT_PAYLOAD_SIZE;
            this.notifyCharacteristic = null;

            gatt.close();
            if (this.gatt == gatt) {
                this.gatt = null;
            }
            if (wasReady) {
                this.setConnState(ConnState.DisCneted);
            }
            // Unlike the clean-disconnect path, this reconnect runs even when the callback came
            // from a GATT that is no longer tracked.
            if (this.autoReconnect && this.connectedDevice != null) {
                this.connect(this.connectedDevice);
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    /**
     * MTU值修改后更新:返回实际值. value - 3
     *
     * @param gatt
     * @param mtu
     * @param status
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        // Only a successful change alters the payload size. Example: 247 gives 244, and a value
        // below 23 still gives 20.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.mtu = Math.max(mtu - 3, DEFAULT_PAYLOAD_SIZE);
        }
        // Cleared on failure too, so writes are not held back by a request that failed.
        mtuRequestTime = 0;//清除请求标识
        mtuRequested = false;
        Logger.info(TAG, "onMtuChanged: MTU:%d[%d]   status:%d (%d)", mtu, this.mtu, status, BluetoothGatt.GATT_SUCCESS);
    }

    /**
     * 获取通道服务完毕，打开通知
     *
     * @param gatt
     * @param status
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            //查找指定服务
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // The known service is preferred. Without it, every service is handed to
            // setupCharacteristics in list order.
            if (service != null) {
                setupCharacteristics(gatt, service);
            } else {
                //否则：遍历服务通道
                List<BluetoothGattService> services = gatt.getServices();
                int index = 1;
                for (BluetoothGattService s : services) {
                    int count = services.size();
                    UUID uuid = s.getUuid();
                    Logger.debug(TAG, "获取全部服务特征[%d/%d]: %s", index, count, uuid.toString());
                    // Each call replaces both characteristics with that service's lookup, which
                    // may be null. The values left are the last service's, and Cneted is published
                    // once for each service.
                    setupCharacteristics(gatt, s);
                    index++;
                }
            }
        } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
            // Only this status reaches servicesFailListener, and it is called on the callback
            // thread. Other failure statuses change nothing.
            if (this.servicesFailListener != null) {
                servicesFailListener.onServicesFailed(gatt.getDevice());
            }
            this.ready = false;
        }
        super.onServicesDiscovered(gatt, status);
    }

    /**
     * Logs every characteristic with its decoded properties, then picks the write and notify
     * characteristics by UUID.
     */
    private void setupCharacteristics(BluetoothGatt gatt, BluetoothGattService service) {
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        int index = 1;
        for (BluetoothGattCharacteristic ch : characteristics) {
            int propers = ch.getProperties();
            Logger.debug(TAG, "特征通道[%d/%d]: %s   属性[0x%02x]:%s", index, characteristics.size(), ch.getUuid(), propers, describeProperties(propers));
            index++;
        }

        // Discovery starts a fresh payload size, with no write pending. Call requestMtu after
        // this point for a larger one.
        mtu = DEFAULT_PAYLOAD_SIZE;
        writePending = false;
        // A service without WRITE_UUID leaves this null, and both write methods then return -2.
        // The state is still published as Cneted below.
        this.writeCharacteristic = service.getCharacteristic(WRITE_UUID);
        this.notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
        if (this.notifyCharacteristic != null) {
            this.enableNotification(gatt, notifyCharacteristic);//尝试启用服务
        }
        // ready is not touched here. It keeps the value set when discovery started.
        this.setConnState(ConnState.Cneted);

    }

    /**
     * Stricter than setupCharacteristics: a missing write characteristic tears the connection down
     * rather than reporting it as connected.
     */
    private void findWriteCharacteristic(BluetoothGatt gatt, BluetoothGattService service) {
        this.writeCharacteristic = service.getCharacteristic(WRITE_UUID);
        if (writeCharacteristic == null) {
            ready = false;
            // The listener sees NoChChanl and then DisCneted, both with a null device, because
            // resetConnection clears connectedDevice before either posted Runnable runs.
            setConnState(ConnState.NoChChanl);
            Logger.warn(TAG, "指定特征通道: 未发现 [%s]", WRITE_UUID.toString());
            this.resetConnection();
        } else {
            // Notification is set up only once the write characteristic exists. After that the
            // state is Cneted and ready is true.
            BluetoothGattCharacteristic ch = service.getCharacteristic(NOTIFY_UUID);
            this.notifyCharacteristic = ch;
            if (notifyCharacteristic != null) {
                this.enableNotification(gatt, notifyCharacteristic);//尝试启用服务
            }
            this.setConnState(ConnState.Cneted);
            ready = true;
        }
    }

    /**
     * 刷新设备列表
     */
    public void refreshDevices() {
        synchronized (devices) {
            // contains uses BleDevice's default equals, which is identity, so the connected device
            // is kept only if this exact instance is in the list.
            if (connectedDevice != null && devices.contains(connectedDevice)) {
                devices.clear();
                devices.add(connectedDevice);
            } else {
                devices.clear();
            }
        }
        if (changeListener != null) {
            changeListener.onListChanged();
        }
    }

    /**
     * 重连
     */
    public int reconnect() {
        // Goes through connectDevice, so auto-reconnect is switched on again. With no stored
        // device, connect does nothing beyond its state check.
        return connectDevice(connectedDevice);
    }

    /**
     * 连接指定设备
     *
     * @param bel
     */
    public int connectDevice(BleDevice bel) {
        // Set before connecting, so a drop of this new connection triggers reconnection.
        autoReconnect = true;
        // A different device, by address, tears down the current GATT first. The same device
        // reuses it, and connect then only rediscovers services and reconnects.
        if (bel != null && bel.device != null && connectedDevice != null && !bel.device.equals(connectedDevice.device)) {
            resetConnection();
        }
        this.connectedDevice = bel;
        return this.connect(bel);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Cleared before the reset, so the disconnect that follows does not reconnect.
        this.autoReconnect = false;
        this.resetConnection();
    }

    /**
     * 隐藏进度对话框
     */
    public void dismissProgress() {
        // Safe to call repeatedly, since the field is cleared after dismissal.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 获取连接状态
     *
     * @return
     */
    public ConnState getConnState() {
        return connState;
    }

    /**
     * 获取已连接设备的地址
     *
     * @return
     */
    public String getConnectedAddress() {
        // Null when nothing has been connected or after a reset.
        return connectedDevice != null && connectedDevice.device != null ? connectedDevice.device.getAddress() : null;
    }

    /**
     * 获取已连接设备的名称
     *
     * @return
     */
    public String getConnectedName() {
        return connectedDevice != null && connectedDevice.device != null ? connectedDevice.device.getName() : null;
    }

    /**
     * 获取错误代码的描述
     *
     * @param eid 错误代码
     * @return
     */
    public String getErrorMessage(int eid) {
        // Autoboxes the code for the map lookup. Unknown codes, such as the 1 returned by
        // checkSupportBle, give null.
        return ERROR_MESSAGES.get(eid);
    }

    /**
     * 蓝牙设备描述信息
     */
    public static class BleDevice {
        /**
         * Wraps a scanned device with its latest rssi, raw scan record and the time of the last
         * sighting in milliseconds.
         */
        public BluetoothDevice device = null;
        public int rssi = 0;
        public byte[] scanRecord = null;
        public long timestamp = 0;
        /**
         * Set by the constructor, update and markAlive, and cleared only by markDead.
         */
        private boolean alive = false;
        public boolean filtered = false;

        public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
            this.timestamp = System.currentTimeMillis();
            alive = true;
        }

        public boolean isAlive() {
            return alive;
        }

        public boolean isSameDevice(BleDevice dev) {
            if (dev == null || dev.device == null || this.device == null) {
                return false;
            }
            String address2 = dev.device.getAddress();
            // Two wrappers match if they are the same object, or if the other's address is
            // non-empty and equal to this one's.
            return dev == this || (!TextUtils.isEmpty(address2) && address2.equals(this.device.getAddress()));
        }

        public void markDead() {
            alive = false;
        }

        public String getDisplayName() {
            String name = (this.device != null ? this.device.getName() : null);
            String madr = (this.device != null ? this.device.getAddress() : null);
            // Falls back from name to address, and gives null when both are empty.
            return (!TextUtils.isEmpty(name) ? name : (!TextUtils.isEmpty(madr) ? madr : null));
        }

        public void markAlive() {
            alive = true;
        }

        /**
         * Called by addScanResult for each new advertisement from a known device.
         */
        public void update(int rssi, byte[] scanRecord) {
            this.rssi = rssi;
            this.scanRecord = scanRecord;
            this.timestamp = System.currentTimeMillis();
            alive = true;
        }

        @Override
        public String toString() {
            return "lxBleDev{" +
                    "adr=" + this.device.getAddress() +
                    ", name=" + this.device.getName() +
                    ", rssi=" + rssi +
                    ", pts=" + timestamp +
                    ", scanRecord=" + Arrays.toString(scanRecord) +
                    '}';
        }
    }

    /**
     * Bluetooth ble gatt服务和特征值的读写就是通过uuid进行区分的
     */

    public static final UUID SERVICE_UUID = UUID.fromString("0000ae3a-0000-1000-8000-00805f9b34fb");
    /**
     * setupCharacteristics and findWriteCharacteristic look this and NOTIFY_UUID up in whichever
     * service discovery chose.
     */
    public static final UUID WRITE_UUID = UUID.fromString("0000ae3b-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ae3c-0000-1000-8000-00805f9b34fb");
}
