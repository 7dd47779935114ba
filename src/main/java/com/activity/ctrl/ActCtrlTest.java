/*
 * Runs a screen that lists BLE devices, connects to one, and plots the car's reported position on
 * a map, using the shared BleUtil and lxMjxCarPro singletons. onAfterCreate builds the views and
 * onSizeChanged lays them out from the screen size. Button clicks go through onClick to
 * toggleConnect, setListVisible and toggleScan. onResume registers the activity as BleUtil's
 * change, state and notify listener and starts a ScanThread; onPause clears those listeners and
 * stops the thread. Received bytes are parsed into carPro, shown in infoText, and, when the
 * position is valid and close enough, added to the map path as a red point.
 */
package com.activity.ctrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ActBasic;
import com.google.android.gms.maps.MapView;
import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.almeDor.lxInputView;
import com.almeDor.lxIptWindows;
import com.almeDor.lxPromitView;
import com.almeDor.lxPromitView.PromitAction;
import com.mjx.hyper4wd.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BleUtil;
import unnamed.BleUtil.BleDevice;
import unnamed.BleUtil.ConnState;
import unnamed.CoordTransform;
import unnamed.CoordTransform.LatLng2;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.MapManager;
import unnamed.MapManager.MapListener;
import unnamed.MapManager.MapType;
import unnamed.ViewFactory;

/**
 * The activity itself is the click handler for its buttons and list rows, and also the BLE
 * callback target. The BLE listeners are attached only between onResume and onPause.
 */
public class ActCtrlTest extends ActBasic implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        BleUtil.NotifyListener,
        BleUtil.ChangeListener,
        BleUtil.StateListener {
    private static final String TAG = "ActCtrl";//本类的标签
    /**
     * Process-wide manager; its devices list is handed to the adapter by reference, so the adapter
     * shows changes to that list after notifyDataSetChanged.
     */
    public BleUtil bleManager = BleUtil.getInstance();//蓝牙管理器
    private MapManager mapController = MapManager.create();//地图控制器

    // 顶部视图
    private ViewGroup topContainer = null;//顶部容器视图
    private ViewGroup listContainer = null;//列表容器视图
    private lxBtn connectBtn = null;//连接按钮
    private lxBtn infoBtn = null;//信息按钮
    private lxBtn scanBtn = null;//扫描按钮
    private lxBtn listBtn = null;//列表按钮
    private ListView deviceList = null;//蓝牙设备列表视图
    private DeviceAdapter deviceAdapter = null;  //设备列表适配器

    /**
     * Shared protocol object: onDataReceived feeds it bytes, updateInfoText reads mDevInFo and
     * mCarInFo, and the rename dialog asks it for command bytes.
     */
    private lxMjxCarPro carPro = lxMjxCarPro.getInstance();
    public TextView titleText = null;//标题文本
    public TextView infoText = null;//信息文本
    private ViewGroup windowContainer = null;//窗口容器
    private lxIptWindows inputWindow = null;//输入窗口
    private lxImg centerBtn = null;//中心按钮
    private lxImg clearBtn = null;//清除按钮

    /**
     * Starts true and is cleared by the first valid, saving onRecord callback, so the map
     * recentres on the car only once.
     */
    private boolean mapFollow = true;//地图跟随标志
    private float scanTimeout = 0;
    // 地图相关
    private FrameLayout mapContainer;

    private MapView mapView;
    /**
     * Last valid car position seen by onDataReceived, reused in place through copyFrom; it
     * measures how far each new fix moved.
     */
    private final CoordTransform.LatLng2 lastPoint = new CoordTransform.LatLng2();
    /**
     * At most one thread is referenced here; it is null whenever scanning refresh is stopped.
     */
    private ScanThread scanThread = null;

    //顶部容器渲染时机
    @Override
    public void onAfterCreate() {
        // Containers 0 and 1 come from the base activity; when the top container is missing the
        // method returns, and every view field below stays null.
        topContainer = getViewGroup(0);
        windowContainer = getViewGroup(1);
        if (topContainer == null) {
            return;
        }
        topContainer.setVisibility(View.VISIBLE);
        windowContainer.setVisibility(View.VISIBLE);
        inputWindow = new lxIptWindows(this);
        // The input window fills the whole screen in onSizeChanged and is reused by the rename
        // dialog in onItemLongClick.
        windowContainer.addView(inputWindow);

        // The map container is the first child added to topContainer; the buttons, texts and list
        // come after it in child order.
        mapContainer = ViewFactory.createFrameLayout(this, topContainer, Color.TRANSPARENT);
        mapView = new MapView(this);
        mapContainer.addView(mapView);
        mapView.setBackgroundColor(0xff999999);//设置地图视图的背景颜色为灰色

        // Image buttons that take selected/normal drawables; onSizeChanged places them in the
        // bottom-left and bottom-right corners of the screen.
        clearBtn = ViewFactory.createImg(this, topContainer, false, R.mipmap.deletep_sel, R.mipmap.deletep_nor, this);
        centerBtn = ViewFactory.createImg(this, topContainer, false, R.mipmap.map_center_nor, R.mipmap.map_center_sel, this);

        connectBtn = ViewFactory.createLxBtn(this, topContainer, false, "未连接", Color.BLACK, 0xFFFF0000, this);
        // scanBtn and infoBtn later get the same frame; setControlsVisible keeps exactly one of
        // the two visible.
        scanBtn = ViewFactory.createLxBtn(this, topContainer, false, "扫描", Color.BLACK, 0xFFFF0000, this);
        infoBtn = ViewFactory.createLxBtn(this, topContainer, false, "信息", Color.BLACK, 0xFFFF0000, this);
        listBtn = ViewFactory.createLxBtn(this, topContainer, false, "列表", Color.BLACK, 0xFFFF0000, this);

        // The title shows the app version name and sits on the top strip of the map area.
        titleText = ViewFactory.createColorTextView(this, topContainer, LxUtil.getVersionName(), Color.BLACK, 0, null);
        infoText = ViewFactory.createColorTextView(this, topContainer, null, Color.BLACK, Color.WHITE, null);
        infoText.setBackgroundColor(0xD0FFFFFF);
        infoText.setVerticalScrollBarEnabled(true);
        infoText.setMovementMethod(ScrollingMovementMethod.getInstance()); // 支持滚动
        // Scrollable device/car readout, hidden until the info button toggles it.
        infoText.setVisibility(View.GONE);

        listContainer = ViewFactory.createFrameLayout(this, topContainer, 0xFFEEEEEE);
        // The adapter reads bleManager.devices directly instead of copying it.
        deviceAdapter = new DeviceAdapter(this, bleManager.devices);
        deviceList = createListView(listContainer);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setDividerHeight(1);
        deviceList.setOnItemClickListener(this);
        deviceList.setOnItemLongClickListener(this);
        // Hiding the list also calls toggleScan(false), so building the screen already runs the
        // Bluetooth and location checks and stops any scan.
        setListVisible(false);
    }

    @Override
    public void onSizeChanged(float w, float h) {
        // Sizes come from the shorter side; e.g. w=1080, h=1920 gives btnH=108, btnW=237.6, gp=54,
        // top=54+108+54=216, mapH=1704.
        float min = Math.min(w, h);
        float btnH = min * 0.1f;
        float btnW = w * 0.22f;
        float gp = btnH * 0.5f;
        float top = gp + btnH + gp;
        float mapH = h - top;

        ViewFactory.setViewFrame(0, 0, w, h, topContainer);
        ViewFactory.setViewFrame(0, 0, w, h, windowContainer);
        ViewFactory.setViewFrame(0, 0, w, h, inputWindow);
        ViewFactory.setViewFrame(0, top, w, mapH, mapContainer);


        // Square corner buttons of side btnH with a gp margin; with the example sizes clearBtn
        // sits at (54, 1758) and centerBtn at (918, 1758).
        ViewFactory.setViewFrame(gp, h - btnH - gp, btnH, btnH, clearBtn);
        ViewFactory.setViewFrame(w - gp - btnH, h - btnH - gp, btnH, btnH, centerBtn);

        // The title bar overlays the top btnH of the map area, starting at y=top.
        ViewFactory.setViewFrame(0, top, w, btnH, titleText);

        ViewFactory.setViewFrame(gp, gp, btnW, btnH, connectBtn);
        // Centred x for the middle button: (1080-237.6)/2 = 421.2 in the example; scan and info
        // share this slot.
        float mid = (w - btnW) / 2;
        ViewFactory.setViewFrame(mid, gp, btnW, btnH, scanBtn);
        ViewFactory.setViewFrame(mid, gp, btnW, btnH, infoBtn);
        ViewFactory.setViewFrame(w - gp - btnW, gp, btnW, btnH, listBtn);

        //圆角半径
        float ra = btnH * 0.2f;
        LxUtil.setRoundRectBackground(0xffcccccc, 0, 0, ra, connectBtn);
        LxUtil.setRoundRectBackground(0xffcccccc, 0, 0, ra, infoBtn);
        LxUtil.setRoundRectBackground(0xffcccccc, 0, 0, ra, scanBtn);
        LxUtil.setRoundRectBackground(0xffcccccc, 0, 0, ra, listBtn);

        connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.4f);
        scanBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.4f);
        listBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.4f);
        infoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.4f);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.4f);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.45f);
        infoText.setPadding((int) gp, 0, (int) gp, (int) gp);

        // Rows are 1.5 × btnH (162 px in the example). getView applies the height only when it
        // inflates a row, so rows that already exist keep their earlier size.
        deviceAdapter.setItemHeight(btnH * 1.5f);
        // The info panel and list panel cover exactly the map area; the list inside is inset by gp
        // on both sides and starts at the top of its container.
        ViewFactory.setViewFrame(0, top, w, mapH, infoText);
        ViewFactory.setViewFrame(0, top, w, mapH, listContainer);
        ViewFactory.setViewFrame(gp, 0, w - gp * 2, mapH, deviceList);
    }

    @Override
    public void onAfterResume() {
        updateInfoText();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    /*******************************蓝牙回调************************************/
    @Override
    public void onDataReceived(byte[] bufferBt) {
        // A null buffer is ignored, with no parsing and no redraw.
        if (null == bufferBt) {
            return;
        }
        // Parsing comes first so that both the text refresh and the position read below see the
        // new data.
        carPro.onPressCbkData(bufferBt);
        updateInfoText();
        //小车坐标
        CoordTransform.LatLng2 lc = carPro.mCarInFo.lc;
        // Invalid fixes neither draw nor update lastPoint.
        if (lc.isValid()) {
            //获取地图中心坐标 经度/纬度
            mapController.getCenterPoint();
            LatLng2 mapLc = mapController.getCenterPoint();
            // mapDistance is measured from the map centre to the car, and lastDistance from the
            // previous fix to the car; both come from CoordTransform.distanceBetween.
            double mapDistance = CoordTransform.distanceBetween(mapLc, lc);//相机和坐标的距离
            double lastDistance = CoordTransform.distanceBetween(lastPoint, lc);//上一点和坐标的距离
            // A point is drawn when the car moved more than 0.5 or the path is still empty, and
            // only if it is under 2000 from the previous fix and under 500 from the map centre.
            // E.g. lastDistance 0.3 on a non-empty path is skipped; lastDistance 3 with
            // mapDistance 100 draws.
            if (lastDistance > 0.5 || mapController.getPathPointCount() == 0) {
                if (lastDistance < 2000 && mapDistance < 500) {
                    Logger.log(TAG, "onClick: %11.7f   %11.7f    距离手机:%.2fcm(%.2fm)   差值:%.2fcm", lc.latitude, lc.longitude, mapDistance, (mapDistance / 100), lastDistance);
                    mapController.drawPoint(lc.latitude, lc.longitude, Color.RED);//绘制小车位置
                }
            }
            //记录最后点
            lastPoint.copyFrom(lc);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private void logStartState() {
        // Building the string runs requestLocationPermission(true) and checkSupportBle on every
        // onStart.
        String w = "onStart: " + requestLocationPermission(true) + " " + bleManager.checkSupportBle(this);
    }

    //蓝牙设备列表变化
    @Override
    public void onListChanged() {
        // Rebinds the visible rows from the shared device list.
        deviceAdapter.notifyDataSetChanged();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    /* 创建ListView */
    private ListView createListView(ViewGroup parent) {
        ListView resultList = new ListView(this);
        resultList.setBackgroundColor(Color.TRANSPARENT);
        parent.addView(resultList);
        return resultList;
    }

    //显示蓝牙列表
    private void setControlsVisible(boolean b) {  //bt列表控件 可见性
        scanBtn.setVisibility(b ? View.VISIBLE : View.GONE);
        titleText.setVisibility(b ? View.GONE : View.VISIBLE);
        infoBtn.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on the ScanThread every 200 ms, off the UI thread, and looks only at rows currently
     * attached to the ListView. Each device reporting isAlive is switched with markDead, and its
     * row is rebound on the UI thread.
     */
    private void refreshItems() {
        if (null == deviceList) return;
        int count = deviceList.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = deviceList.getChildAt(i);
            if (null == child) continue;
            Object o = child.getTag();
            // Only rows whose tag is a ViewHolder, as set in getView, are touched.
            if (!(o instanceof DeviceAdapter.ViewHolder)) continue;
            DeviceAdapter.ViewHolder holder = (DeviceAdapter.ViewHolder) o;
            BleDevice d = holder.device;
            if (null == d) continue;
            if (d.isAlive()) {
                d.markDead();
                ActCtrlTest.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.bind();
                    }
                });
            }
        }
    }

    @Override
    public void onLowMemory() {
        mapController.onLowMemory();
        super.onLowMemory();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * 切换连接状态
     */
    private void toggleConnect(boolean b) {
        // The argument is not consulted; the branch follows the manager's connection state. From
        // DisCneted it reconnects only when the manager is not ready and locks the scan button;
        // otherwise it disconnects and unlocks it.
        if (bleManager.getConnState() == BleUtil.ConnState.DisCneted) {
            if (!bleManager.isReady()) bleManager.reconnect();
            scanBtn.setEnable(false);
        } else {
            bleManager.disconnect();
            scanBtn.setEnable(true);
        }
        // Both branches end by stopping any scan, subject to the checks inside toggleScan.
        toggleScan(false);
    }


    /**
     * 切换列表可见性
     */
    private void setListVisible(boolean b) {
        // The list button's selected state is set first because onClick passes its negation on the
        // next tap. Showing the list starts a scan and hiding it stops one.
        listBtn.setSel(b);
        toggleScan(b);
        deviceAdapter.notifyDataSetChanged();
        listContainer.setVisibility(b ? View.VISIBLE : View.GONE);
        setControlsVisible(b);
    }

    private void toggleScan(boolean b) {
        // The scan button's selected state is set before any check and is not reverted by the
        // early returns below.
        scanBtn.setSel(b);
        int r = bleManager.openBluetooth();
        String tx = null;
        // openBluetooth result: 0 continues; -1 and -3 show a message and return; any other
        // nonzero value returns without a message.
        switch (r) {
            case 0:

                break;
            case -1:
                tx = getString(R.string.notSupportBle);
                break;
            case -3:
                tx = getString(R.string.bleOpenError);
                break;
            default:
                break;
        }
        if (r != 0) {
            if (!TextUtils.isEmpty(tx)) {
                LxUtil.showToast(this, tx);
            }
            return;
        }
        r = requestLocationPermission(true);
        // Permission result: 0 and -1 return; 1, 2 and any unlisted value continue to the
        // location-services check.
        switch (r) {
            case 0:

                return;
            case 1:

                break;
            case 2:

                break;
            case -1:
                return;
        }
        // Scanning also needs system location services switched on; otherwise a toast is shown and
        // nothing changes.
        if (!LxUtil.isLocationEnabled(this)) {
            LxUtil.showToast(this, getString(R.string.openLocationServices));
            return;
        }
        if (b) {
            // A scan starts only when none is running, and the toast appears only when the start
            // call reports 0.
            if (!bleManager.isScanning()) {
                bleManager.startScan();
                r = bleManager.startScan();
                if (r == 0) {
                    LxUtil.showToast(this, getString(R.string.scanConnecting));
                }
            }
        } else {
            // Stopping is requested whenever b is false, even if no scan is running.
            bleManager.stopScan();
        }
    }

    private void onLocationReady() {

    }

    //////////////////////////////////////////////////////////////////////////////////////
    /* 启动扫描线程 */
    private void startScanThread() {
        // Any existing thread is stopped first, which nulls scanThread, so a fresh thread always
        // starts and only one runs.
        ActCtrlTest.this.stopScanThread();
        if (scanThread == null) {
            scanThread = new ScanThread();
            scanThread.start();
        }
    }

    /* 停止扫描线程 */
    private void stopScanThread() {
        if (scanThread != null) {
            // stopped=true is the exit signal; interrupt also wakes the sleep, whose exception
            // ends the loop at once.
            scanThread.stopped = true;
            scanThread.interrupt();
            scanThread = null;
        }
    }

    // stopped 置为 true 时线程退出
    public class ScanThread extends Thread {
        /**
         * Set by stopScanThread; the loop checks it once per 5 ms iteration.
         */
        public boolean stopped = false;
        /**
         * Starts at 0, so the first iteration always refreshes; afterwards a refresh runs at most
         * once every 200 ms.
         */
        private long lastTick = 0;

        @Override
        public void run() {
            while (!this.stopped) {
                try {
                    // Any exception from the sleep, including an interrupt, ends the thread.
                    Thread.sleep(5);
                } catch (Exception exp) {
                    break;
                }
                long curTick = System.currentTimeMillis();
                if (curTick - lastTick >= 200) {
                    lastTick = curTick;
                    ActCtrlTest.this.refreshItems();
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // ==================== 适配器 ====================

    public static class DeviceAdapter extends BaseAdapter {
        /**
         * Binds device rows for the list; selectedDevice is written directly by the outer activity
         * in onStateChanged.
         */
        private Context context = null;
        private LayoutInflater inflater = null;
        private List<BleDevice> devices = new ArrayList<>();
        private BleDevice selectedDevice = null;
        /**
         * Default row height in px until onSizeChanged calls setItemHeight.
         */
        private int itemHeight = 60;

        public DeviceAdapter(Context ctx, List<BleDevice> list) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            devices = list;
        }

        public void setItemHeight(float vl) {
            itemHeight = (int) vl;
        }

        @Override
        public int getCount() {
            int r = 0;
            if (null != devices) {
                r = devices.size();
            }
            return r;
        }

        @Override
        public Object getItem(int i) {
            BleDevice it = null;
            if (devices != null && i >= 0 && i < devices.size()) {
                it = devices.get(i);
            }
            return it;
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0; callers look devices up by position instead.
            return 0;
        }

        @Override
        public View getView(int index, View v, ViewGroup p) {
            // The parent's width at bind time becomes the row width, but it is applied only when a
            // row is first inflated.
            float vw = p.getWidth();
            ViewHolder holder = null;
            if (v == null) {
                v = inflater.inflate(R.layout.menu_list_item, null);
                holder = new ViewHolder();
                holder.nameView = v.findViewById(R.id.MenuListItemText);
                v.setTag(holder);
                //设置尺寸
                LxUtil.setLayoutParamsSize(0, 0, vw, itemHeight, v);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.3f);
            } else {
                // Recycled rows reuse the holder stored in their tag, keeping their original size.
                holder = (ViewHolder) v.getTag();
            }
            Object o = getItem(index);
            if (o instanceof BleDevice) {
                BleDevice d = (BleDevice) o;
                // Selection is by object identity with the device reported in onStateChanged.
                boolean b = selectedDevice == d;
                holder.selected = b;//切换数据
                holder.device = d;
                holder.bind();
            }
            return v;
        }

        public static class ViewHolder {
            public TextView nameView = null;
            public BleDevice device = null;
            public boolean selected = false;

            /**
             * Shows the device name and rssi, or an empty string when either reference is null.
             * Selected rows are red and others dark grey.
             */
            public void bind() {
                nameView.setText(null != device && null != device.device ? (device.device.getName() + " " + device.rssi) : "");
                int color;
                if (selected) {
                    color = 0xFFFF3333;
                } else {
                    color = 0xFF333333;
                }
                nameView.setTextColor(color);
            }
        }

    }

    /**
     * 按键事件
     */
    @Override
    public void onClick(View v) {
        // Buttons are matched by identity; each toggle is given the opposite of the button's
        // current selected state.
        if (v == connectBtn) {
            toggleConnect(!connectBtn.getSel());
        } else if (v == listBtn) {
            setListVisible(!listBtn.getSel());
        } else if (v == scanBtn) {
            toggleScan(!scanBtn.getSel());
        } else if (v == infoBtn) {
            // Each tap flips the info panel and then re-checks location.
            infoText.setVisibility(infoText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (CoordTransform.isGpsOrNetworkEnabled(this)) {
                int r = requestLocationPermission(true);
                if (r == 1) {
                    onLocationReady();
                }
            } else {
                // With GPS and network location off, a prompt offers the system location settings,
                // opened with request code 100 on Ok.
                getPromptView().showThemed(getString(R.string.promitview_title),
                        getString(R.string.lcPermissionGpsRqTip), getString(R.string.promitview_cancel),
                        getString(R.string.gotoSystemSetting), -1, new com.almeDor.lxPromitView.PromitCallback() {
                            @Override
                            public void onTipReady(lxPromitView v, TextView tipv) {
                            }

                            @Override
                            public void onResult(lxPromitView v, PromitAction ev) {
                                if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                                    v.hide();
                                    //打开定位设置页面
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 100);
                                }
                            }
                        });
            }
        } else if (v == centerBtn) {
            mapController.moveToCurrentLocation();
        } else if (v == clearBtn) {
            // With no path points, the tap does nothing; otherwise clearing the overlays waits for
            // Ok in the confirmation prompt.
            if (mapController.getPathPointCount() <= 0) return;
            getPromptView().showThemed(getString(R.string.promitview_title),
                    "确定清除轨迹？", getString(R.string.promitview_cancel),
                    getString(R.string.promitview_determine), -1, new com.almeDor.lxPromitView.PromitCallback() {
                        @Override
                        public void onTipReady(lxPromitView v, TextView tipv) {
                        }

                        @Override
                        public void onResult(lxPromitView v, PromitAction ev) {
                            if (ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                                v.hide();
                                mapController.clearOverlays();
                            }
                        }
                    });
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    /************ 生命周期 ****************/
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        backPressedOnce = true;
        // The last argument is 0.6 of the shorter screen side; e.g. 1080×1920 gives 648.
        mapController.init(this, b, mapContainer, mapView, Math.min(getScreenWidth(), getScreenHeight()) * 0.6f);
        mapController.setOnMapListener(new MapListener() {
            @Override
            public void onMapTypeChanged(MapType mapType) {

            }

            @Override
            public void onUpdate(double lat, double lon, float zoom, float angle) {

            }

            @Override
            public void onRecord(double latitude, double longitude, boolean isSaving, String address) {
                //跟随车辆
                if (mapFollow && new LatLng2(latitude, longitude).isValid() && isSaving) {
                    mapFollow = false;
                    mapController.onLocationChanged(latitude, longitude);
                }
            }

            @Override
            public void onStatus(int state) {

            }

            @Override
            public void onLocation(double lat, double lon) {
            }

            @Override
            public void onReady() {
                //地图初始化完成
                mapController.moveToCurrentLocation();
            }
        });
    }

    @Override
    public void onDestroy() {
        mapController.onDestroy();
        // The BLE link is closed when the screen is destroyed.
        bleManager.disconnect();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
        if (null == deviceAdapter) return;
        Object o = deviceAdapter.getItem(pos);
        if (o instanceof BleUtil.BleDevice) {
            BleUtil.BleDevice d = (BleUtil.BleDevice) o;
            String dfo = "onItemClick: isMTh:" + LxUtil.isMainThread() + "   " + d.toString();
            // Connects to the tapped device and marks it alive, then stops scanning and locks the
            // scan button until toggleConnect unlocks it.
            bleManager.connectDevice(d);
            d.markAlive();
            toggleScan(false);
            scanBtn.setEnable(false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
        if (null == deviceAdapter) return false;
        Object o = deviceAdapter.getItem(pos);
        if (o instanceof BleDevice) {
            BleDevice device = (BleDevice) o;
            String tx = "onItemLongClick: " + bleManager.isReady() + "  " + device.device.getName();
            // Renaming needs a ready connection; the dialog is prefilled with the connected
            // device's name.
            if (bleManager.isReady()) {
                tx = bleManager.getConnectedName();
                inputWindow.show("设置名称", com.almeDor.lxInputView.InputType.PASWVIS, tx, null, new com.almeDor.lxIptWindows.OnResultListener() {
                    @Override
                    public void onResult(lxIptWindows v, String text) {
                        LxUtil.hideKeyboard(ActCtrlTest.this);
                        // Empty input and input equal to the long-pressed device's name are
                        // rejected with a toast, and the dialog stays open.
                        if (TextUtils.isEmpty(text)) {
                            LxUtil.showToast(ActCtrlTest.this, "名称不可以设置空!");
                        } else if (text.equals(device.device.getName())) {
                            LxUtil.showToast(ActCtrlTest.this, "名称和原来的一样呀!");
                        } else {
                            v.hide();
                            /* 设置小车蓝牙名称 */
                            byte[] bArr = carPro.setDevName(text);
                            // The rename bytes come from carPro and are written with an argument
                            // of 500.
                            bleManager.write(bArr, 500);
                        }
                    }
                });
            } else {
                tx = "未连接:" + device.device.getName();
                LxUtil.showToast(this, tx);
            }
        }
        // Returns true whenever the adapter exists, so the long press is consumed and the same
        // press does not also fire onItemClick.
        return true;
    }

    @Override
    public void onPause() {
        // Clearing the three listeners stops BLE callbacks reaching a paused screen; the refresh
        // thread stops too.
        bleManager.changeListener = null;
        bleManager.stateListener = null;
        bleManager.notifyListener = null;
        stopScanThread();
        mapController.show();
        super.onPause();
    }

    @Override

    public void onResume() {
        super.onResume();
        // Listeners are re-registered after super.onResume, and the refresh thread restarts.
        bleManager.changeListener = this;
        bleManager.stateListener = this;
        bleManager.notifyListener = this;
        mapController.onResume();
        startScanThread();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapController.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        logStartState();
        mapController.onStart();
        // Refreshes the rows in case the shared device list changed while the screen was stopped.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        mapController.onStop();
        super.onStop();
    }

    @Override
    public void onStateChanged(BleUtil.ConnState state, BleDevice mCurDevice) {
        if (deviceAdapter != null) {
            // The selection is stored before the refreshes below, so rebuilt rows highlight the
            // current device.
            deviceAdapter.selectedDevice = mCurDevice;
        }
        String df;
        df = "onBleCntStateCbk: isMTh:" + LxUtil.isMainThread() + "   " + state + "  " +
                (mCurDevice == null ? "null" : mCurDevice.device == null ? "null" : mCurDevice.device.getName())
                + "  " + (deviceAdapter.selectedDevice != null);
        // The connect button is selected only in Cneted; DisCneted and Cneting also refresh the
        // list.
        connectBtn.setSel(state == ConnState.Cneted);
        switch (state) {
            case DisCneted:
                connectBtn.setText("断开");
                deviceAdapter.notifyDataSetChanged();
                break;
            case Cneted:

                connectBtn.setText("已连接");
                break;
            case Cneting:
                connectBtn.setText("连接中...");
                deviceAdapter.notifyDataSetChanged();
                break;
            default:
                connectBtn.setText("未连接");
                break;
        }
    }

    /**更新数据显示**/
    private void updateInfoText() {
        // Device info line(s) first, then car info, separated by a newline.
        infoText.setText(carPro.mDevInFo.getInFo() + "\n" + carPro.mCarInFo.getInFo());
    }
}
