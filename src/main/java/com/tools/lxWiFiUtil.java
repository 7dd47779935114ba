/*
 * A process-wide singleton that keeps the device scanning for Wi-Fi networks and joins a chosen
 * one. init registers a receiver for Wi-Fi state, network state and scan-result broadcasts. It
 * also starts a thread that asks for a scan at most about once a second while fine-location
 * permission is granted. Each scan-result broadcast rebuilds a list filtered by the SSID prefixes.
 * If targetSsid is set and not current, it starts an open-network join on a background thread. A
 * shared paused flag on the scan thread stops scanning while connecting.
 */
package com.tools;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.LxUtil;
import androidx.annotation.NonNull;

public class lxWiFiUtil {
    private static final String TAG = "lxWiFiUtil";
    private static final lxWiFiUtil INSTANCE = new lxWiFiUtil();
    private Context context = null;
    private WifiManager wifiManager = null;
    /**
     * Guarded by its own monitor because setSsidPrefixes and clearTarget write it while
     * refreshScanResults iterates it.
     */
    private final List<String> ssidPrefixes = new ArrayList<>();
    public String targetSsid = null;
    private WifiBroadcastReceiver wifiReceiver = null;
    /**
     * Allows one join attempt per arming. It is cleared once a join starts and re-armed by
     * WIFI_STATE_ENABLED and DISCONNECTED broadcasts.
     */
    private boolean autoConnect = true;
    /**
     * Starts at -1 so the first Wi-Fi state broadcast always differs and is handled.
     */
    private int wifiState = -1;
    private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    private String scanSummary = null;
    private final List<ScanResult> scanResults = new ArrayList<>();
    private ScanThread scanThread = null;

    private lxWiFiUtil() {}

    public static lxWiFiUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before release, since release unregisters the receiver and stops the thread created
     * here.
     */
    public void init(@NonNull Context context) {
        setEnabled(context, true);
    }

    public void release() {
        setEnabled(context, false);
    }

    /**
     * Replaces the whole list; null leaves it empty. With an empty list no prefix can match, so
     * every scan result is filtered out.
     */
    public void setSsidPrefixes(String... prefixes) {
        synchronized (ssidPrefixes) {
            ssidPrefixes.clear();
            if (prefixes != null) {
                ssidPrefixes.addAll(Arrays.asList(prefixes));
            }
        }
    }

    private boolean hasFineLocation() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("WifiManagerLeak")
    private int connectWifi(final String targetSsid, final String targetPwd, final String securityType) {
        final String currentSsid = LxUtil.getWifiSsid(context);
        if (TextUtils.isEmpty(targetSsid)) {
            return -1;
        }
        if (targetSsid.equals(currentSsid)) {
            return -1;
        }
        setScanPausedFlag(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // WifiConfiguration takes quoted SSID and key strings; the quoted SSID is also
                // what saved configurations are compared against below.
                String ssid = "\"" + targetSsid + "\"";
                String pwd = "\"" + targetPwd + "\"";
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = ssid;
                switch (securityType) {
                    case "WPA":
                        config.preSharedKey = pwd;
                        break;
                    case "WEP":
                        config.wepKeys[0] = pwd;
                        config.wepTxKeyIndex = 0;
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        break;
                    case "OPEN":
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        break;
                    default:
                        break;
                }

                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // After adding, the saved configuration with the matching quoted SSID is looked
                // up. The first match is enabled, with disconnect before and reconnect after, so
                // the device switches to it.
                wifiManager.addNetwork(config);
                try {
                    List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
                    if (existingConfigs != null) {
                        for (WifiConfiguration existingConfig : existingConfigs) {
                            if (existingConfig.SSID != null && existingConfig.SSID.equals(ssid)) {
                                wifiManager.disconnect();
                                wifiManager.enableNetwork(existingConfig.networkId, true);
                                wifiManager.reconnect();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Scanning resumes here only on an exception; otherwise it resumes when the
                    // receiver sees CONNECTED or DISCONNECTED.
                    setScanPausedFlag(false);
                }
            }
        }).start();
        return 0;
    }

    private void setEnabled(@NonNull Context context, boolean enabled) {
        // Stores the application context in the field, and both branches use it, so register and
        // unregister act on the same context.
        Context appContext = this.context = context.getApplicationContext();
        if (enabled) {
            wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiReceiver = new WifiBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            appContext.registerReceiver(wifiReceiver, filter);
            startScanThread();
        } else {
            stopScanThread();
            clearTarget();
            appContext.unregisterReceiver(wifiReceiver);
            wifiManager = null;
        }
    }

    public void clearTarget() {
        // INSTANCE is the only instance, so this clears the same field as this.targetSsid would.
        INSTANCE.targetSsid = null;
        synchronized (ssidPrefixes) {
            ssidPrefixes.clear();
        }
    }

    public void pauseScan() {
        if (scanThread != null) {
            scanThread.paused = true;
        }
    }

    public void resumeScan() {
        if (scanThread != null) {
            scanThread.paused = false;
        }
    }

    private void startScanThread() {
        // Any running thread is stopped first, which leaves scanThread null, so exactly one new
        // thread is started.
        stopScanThread();
        if (scanThread == null) {
            scanThread = new ScanThread();
            scanThread.start();
        }
    }

    private void stopScanThread() {
        if (scanThread != null) {
            // Both are needed: interrupt ends a sleep, making run return through its catch, and
            // running stops the loop if the thread is between sleeps.
            scanThread.running = false;
            scanThread.interrupt();
            scanThread = null;
        }
    }

    private void startScan() {
        if (wifiManager != null) {
            wifiManager.startScan();
        }
    }

    private void setScanPausedFlag(final boolean paused) {
        if (scanThread != null) {
            scanThread.paused = paused;
        }
    }

    /**
     * Copies the system results, removes entries without a matching prefix, records "(kept/total)"
     * and may start an auto-join. For example, 10 results with 3 matches give "(3/10)"; a null
     * result list gives "(0/-1)".
     */
    private void refreshScanResults() {
        synchronized (scanResults) {
            List<ScanResult> tmp = wifiManager.getScanResults();
            int total = tmp == null ? -1 : tmp.size();
            scanResults.clear();
            if (tmp != null) {
                scanResults.addAll(tmp);
            }
            if (scanResults.size() > 0) {
                synchronized (ssidPrefixes) {
                    Iterator<ScanResult> it = scanResults.iterator();
                    while (it.hasNext()) {
                        ScanResult item = it.next();
                        boolean remove = true;
                        // Results with an empty SSID never match and are always removed.
                        if (!TextUtils.isEmpty(item.SSID)) {
                            for (String prefix : ssidPrefixes) {
                                if (item.SSID.startsWith(prefix)) {
                                    remove = false;
                                    break;
                                }
                            }
                        }
                        if (remove) {
                            it.remove();
                        }
                    }
                }
            }
            scanSummary = "(" + scanResults.size() + "/" + total + ")";

            String currentSsid = LxUtil.getWifiSsid(context);
            if (!TextUtils.isEmpty(targetSsid) && !targetSsid.equals(currentSsid) && autoConnect) {
                // A started attempt returns 0 and disarms autoConnect, so later scans do not start
                // further joins until a broadcast re-arms it.
                autoConnect = connectWifi(targetSsid, null, "OPEN") != 0;
            }
        }
    }

    /**
     * Maps a detailed network state to a display label, returning null for any state not listed.
     */
    private String stateToText(NetworkInfo.DetailedState state) {
        switch (state) {
            case IDLE:
                return "空闲";
            case SCANNING:
                return "正在扫描";
            case CONNECTING:
                return "连接中";
            case AUTHENTICATING:
                return "正在身份验证";
            case OBTAINING_IPADDR:
                return "获取Ip地址";
            case CONNECTED:
                return "已连接";
            case SUSPENDED:
                return "已暂停";
            case DISCONNECTING:
                return "正在断开连接";
            case DISCONNECTED:
                return "已断开";
            case FAILED:
                return "失败";
            case BLOCKED:
                return "已阻止";
            case VERIFYING_POOR_LINK:
                return "暂时关闭";
            default:
                return null;
        }
    }

    /**
     * Polls every 10 ms and requests a scan when the last one is over a second old. The volatile
     * flags let other threads stop or pause it.
     */
    public class ScanThread extends Thread {
        public volatile boolean running = true;
        public volatile boolean paused = false;
        private long lastScanMs = 0;
        private long lastPollMs = 0;
        private int lastWifiState = -1;
        private long savedTime = 0;
        private long savedDelay = 0;
        private long savedCount = 0;
        private final String[] connectStateNames = {"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"};
        private final String[] codecNames = {"h264", "jpeg", "yuv420", "未知"};
        private final String[] imageStateNames = {"未图传", "停止中", "图传中"};

        private ScanThread() {}

        @Override
        public void run() {
            while (true) {
                if (this.running == false)
                    return;

                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    return;
                }

                long now = System.currentTimeMillis();
                // While paused the loop keeps sleeping rather than blocking, so clearing the flag
                // takes effect within about one poll.
                if (paused)
                    continue;
                if (hasFineLocation()) {
                    // For example, with the last scan at 5000 ms the next one is requested at the
                    // first poll after 6000 ms.
                    if (now - lastScanMs > 1000) {
                        lastScanMs = now;
                        startScan();
                    }
                }
            }
        }
    }

    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int newWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Repeated broadcasts of the same Wi-Fi state are ignored.
                if (wifiState == newWifiState)
                    return;

                wifiState = newWifiState;
                switch (newWifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        autoConnect = true;
                        startScan();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        // Disabled Wi-Fi is switched back on, and the resulting ENABLED broadcast
                        // re-arms auto-join and starts a scan.
                        wifiManager.setWifiEnabled(true);
                        break;
                }

                return;
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Compared on the coarse state only, so changes between detailed states within one
                // coarse state are ignored.
                if (networkState == netInfo.getState())
                    return;

                networkState = netInfo.getState();
                // CONNECTING pauses scanning, CONNECTED and DISCONNECTED resume it. DISCONNECTED
                // also re-arms auto-connect.
                switch (netInfo.getState()) {
                    case CONNECTED: {
                        LxUtil.getWifiSsid(lxWiFiUtil.this.context);
                        setScanPausedFlag(false);
                        break;
                    }
                    case DISCONNECTED: {
                        autoConnect = true;
                        setScanPausedFlag(false);
                        break;
                    }
                    case CONNECTING:
                        setScanPausedFlag(true);
                        break;
                    default:
                        break;
                }
                return;
            }

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Scan results are ignored while scanning is paused or the thread is stopped, so
                // the filtered list and auto-join update only while scanning is active.
                if (scanThread != null && !scanThread.paused) {
                    refreshScanResults();
                }
            }
        }
    }
}
