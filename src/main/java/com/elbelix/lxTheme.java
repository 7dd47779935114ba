/*
 * An abstract FrameLayout base for a vehicle dashboard view. updateFromPro reads speed, throttle,
 * steering, battery, lamp and GPS fields from an lxMjxCarPro snapshot. It feeds speed and position
 * into the static TripState, then hands that state to the subclass through pushInfo and the
 * abstract setter hooks. TripState keeps the current and top speed, the first fix as an origin,
 * the farthest distance from that origin and a running total of distance. Button events go out
 * through dispatchEvent to the single listener field.
 */
package com.elbelix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velbeRel.lxMjxCarPro;
import com.zenvirex.lxSetUpWds;

import unnamed.CoordTransform;
import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class lxTheme extends FrameLayout {
    private static final String TAG = "lxTheme";

    /**
     * One TripState for the whole class, so every theme instance reads and writes the same trip
     * figures, and resetTimeInfo on any instance clears them for all.
     */
    public static final TripState sharedInfo = new TripState();
    // --- 外部事件分发入口 ---
    public boolean dispatchEvent(boolean bTheme, ThemeEvent evt) {
        // The field is read once into a local, so the null check and the call use the same
        // reference. Returns false when no listener is set, otherwise whatever the listener
        // returns.
        ThemeListener l = listener;
        return (l != null) && l.onEvent(this, bTheme, evt);
    }


    /*===============抽象接口=================*/
    public interface ThemeListener {
        boolean onEvent(lxTheme theme, boolean bTheme, ThemeEvent evt);
        void onStateChanged(lxTheme theme);
    }
    /**
     * The numbers in the trailing comments are the ordinals given by declaration order, so they
     * stay correct only while new values are appended at the end.
     */
    public enum ThemeEvent {
        eBtnEvNil,     // = 0   // 无效/未定义
        eBtnEvBle,     // = 1   // 蓝牙 开关
        eBtnEvGps,     // = 2   // GPS 开关
        eBtnEvLam,     // = 3   // 车灯 开关
        eBtnEvTim,     // = 4   // 计时器 开关/模式
        eBtnEvBat,     // = 5   // 电池
        eBtnEvRcl,     // = 6   // 遥控器
        eBtnEvSet,     // = 7   // 设置相关
        eBtnEvMct,     // = 8   // 快捷菜单
        eBtnEvErr, //=9 设置参数出错
        eBtnEvSetLclick, //=10
        eTimReset, //=11 时间重置
        eAvgSpErr, //=12 设置平均速度不合理
        eTimColse,//=13 计时开关
        eMapRecod,//=14地图录制
        eMapReCar,//=15车当前位置
        eMapReDef,//=16地图默认指示
        eMapType0,//=17
        eMapType1,//=18
        eMapType2,//=19
        eMapData0,//=20
        eMapData1,
        eBtnEvSwMap,  // 地图按钮显示隐藏按钮
        eAddQQ,  // 添加QQ群
        eApp2RcTip,
        eRc2CarTip,
    }
    public ThemeListener listener = null;
    public Context context = null;

    /**
     * Trip figures built up across calls to update. Fields are public and mutable, so subclasses
     * receiving it in pushInfo see the live object, not a snapshot.
     */
    public static class TripState {
        public double speed = 0.0, maxSpeed = 0.0, maxDistn = 0.0;
        public int thro = DEF_THRO;
        // --- 定位相关 ---
        public final CoordTransform.LatLng2 location     = new CoordTransform.LatLng2(); // 起点坐标
        public boolean hasCoord = false;  // 是否已拿到起点坐标
        public boolean hasGps = false;  // 是否检测到gps
        public double totalDist = 0.0;
        public final CoordTransform.LatLng2 prevLocation = new CoordTransform.LatLng2();  // 最后一次定位
        /**
         * Full reset: clears the GPS flag and current speed, then the top speed and all trip
         * distances. resetTrip alone keeps both speeds.
         */
        public void resetSpeed(){
            hasGps = false;
            speed = 0.0;
            resetMaxSpeed();
            resetTrip();
        }
        public void resetTrip(){
            maxDistn = 0.0;
            location.reset();
            totalDist = 0.0;
            prevLocation.reset();
            // With hasCoord cleared, the next valid fix passed to update becomes the new origin
            // and the distance counters restart from zero.
            hasCoord = false;
        }
        public void resetMaxSpeed(){
            maxSpeed = 0.0;
        }
        // 单位换算：m → km / mile
        public double toDistUnit(double meters) {
            return lxSetUpWds.isMetric() ? LxUtil.mToKm(meters) : LxUtil.mToMile(meters);
        }

        // 单位换算：cm/s → km/h / mph
        public double toSpeedUnit(double cmPerSec) {
            return lxSetUpWds.isMetric() ? LxUtil.cmsToKmh(cmPerSec) : LxUtil.cmsToMph(cmPerSec);
        }
        /** 根据 gps 经纬度与速度，统计当前总里程和最大相对位移 */
        /** bSaveDiast 是否累计总里程*/
        public void update(double speed, boolean bSaveDiast, CoordTransform.LatLng2 lc, int thro, boolean bGps) {
            this.speed = speed;
            this.hasGps = bGps;
            this.thro = thro;
            // 最大速度
            if (speed > this.maxSpeed) this.maxSpeed = speed;
            // The first valid fix becomes both origin and previous point, so the segment measured
            // on that same call is zero and nothing is added.
            if (!this.hasCoord && (lc != null && lc.isValid())) {
                this.hasCoord = true;
                location.copyFrom(lc);
                this.maxDistn = 0.0;
                prevLocation.copyFrom(lc);
                this.totalDist = 0.0;
            }
            double d = 0;
            if (this.hasCoord) {
                // 累计补偿：与上一个点之间的距离，加到总里程
                 d = CoordTransform.distanceBetween(this.prevLocation, lc);
                // A segment counts only when bSaveDiast is set, speed exceeds 0.1 and 0.25 < d <
                // 5. For example, d = 3 at speed 50 adds 3, while d = 0.2 or d = 6 adds nothing.
                if (bSaveDiast && speed > 0.1  && d > 0.25 && d < 5) this.totalDist += d;
                // 指针前进
                if (lc != null && lc.isValid()) this.prevLocation.copyFrom(lc);
                double dLen = CoordTransform.distanceBetween(this.location, lc);
                // maxDistn is the farthest straight-line distance from the origin seen so far, not
                // the path length; totalDist holds the path.
                if (dLen > this.maxDistn) this.maxDistn = dLen;
            } else {
                this.maxDistn = 0.0;
            }

            Logger.log(TAG,
                    "InFo[%d]: Sp[%d]:%5.2f -> %5.2f  Dit:%5.2f -> %5.4f (%5.2f/%5.2f) [%f:%f] %s",
                    (this.hasCoord ? 1 : 0), (lxSetUpWds.isMetric() ? 1 : 0),
                    this.speed, toSpeedUnit(this.speed),
                    this.maxDistn, toDistUnit(this.maxDistn),
                    this.totalDist, d,
                    this.location.latitude, this.location.longitude,
                    (lc != null ? lc.toString() : "null")
            );
        }

        @Override
        public String toString() {
            return "InFo{" +
                    "bKmhUnit=" + lxSetUpWds.isMetric() +
                    ", curSpeed=" + speed +
                    ", maxSpeed=" + maxSpeed +
                    ", maxDistn=" + maxDistn +
                    ", lat=" + location.latitude +
                    ", lon=" + location.longitude +
                    ", bCoord=" + hasCoord +
                    ", hasGps=" + hasGps +
                    '}';
        }
    }
    /**
     * True only when the timer is on and the average-speed setting is below the max-speed setting
     * or is effectively zero (within 0.001). For example, avg 0 with max 0 gives true, and avg 30
     * with max 20 gives false. updateFromPro passes this as bSaveDiast, so total distance grows
     * only while this holds.
     */
    public boolean isTimeReady(){
        double timeAvgSp = getTimeAvgSp();
        double timeMaxSp = getTimeMaxSp();
        return getTimeOnOff() && (timeAvgSp < timeMaxSp || Math.abs(timeAvgSp - 0) < 0.001);
    }
/*===============public接口=================*/

    public lxTheme(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxTheme(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxTheme(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Keeps the context handed to the constructor, not its application context.
     */
    private void initView(@NonNull Context context) {
        this.context = context;
        Logger.log(TAG, "onInitView bKmhUnit:%d", (lxSetUpWds.isMetric() ? 1 : 0));
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }
    /**
     * Zeroes the shared trip state, then pushes it so the subclass redraws with cleared figures.
     */
    public  void resetTimeInfo(boolean bcnet){
        sharedInfo.resetSpeed();
        pushInfo(sharedInfo);
    }
    /**
     * With no connection (bcnet false) the lamp and remote-battery flags read true and the battery
     * index is -1. Speed and percentages are 0 and throttle is DEF_THRO. When connected but pro is
     * null, the same defaults apply except the battery index is 0 and both flags read false.
     */
    public void updateFromPro(boolean bcnet, lxMjxCarPro pro){
        boolean  bLam = !bcnet || (pro != null && pro.mDevInFo.bLed);
        double   speed = bcnet && (pro != null) ? pro.mCarInFo.speed : 0; //速度实际
        int thro = bcnet && ( pro != null) ? pro.mDevInFo.thro : DEF_THRO; //油门实际
        float  thr = bcnet && ( pro != null) ? pro.mDevInFo.throPc() : 0;
        float  thrAg = bcnet && ( pro != null) ?  pro.mDevInFo.throAgPc() : 0;
        float  trn = bcnet && ( pro != null) ?  pro.mDevInFo.ruddPc() : 0;
        float  trnAg = bcnet && ( pro != null) ?  pro.mDevInFo.ruddAgPc() : 0;
        int   oBat = bcnet ? ( pro != null ? pro.mDevInFo.devBat8Indx() : 0) : -1; //遥控电池
        boolean bR = !bcnet|| (pro != null && pro.mDevInFo.bRchasBat());//遥控有电池
        boolean bGps = bcnet&& (pro != null && pro.mCarInFo.hasGps);
        CoordTransform.LatLng2 lc = bcnet && (pro != null) ? pro.mCarInFo.lc : new CoordTransform.LatLng2();
        // The shared state is updated before pushInfo, so the subclass receives this call's
        // figures rather than the previous ones.
        sharedInfo.update(speed, isTimeReady(), lc, thro, bGps);
        pushInfo(sharedInfo);
        setLamOnOff( bLam);
        // Each control value is the product of two percentage getters; for example 0.5 and 0.8
        // give 0.4.
        setThro(thr * thrAg);
        setTurn( trn * trnAg);
        setBattery(oBat);
        setRcBate(bR);
    }

/*===============抽象接口=================*/

    // 计时器状态与样式
    abstract public void setTimeOnOff(boolean on);
    abstract public boolean getTimeOnOff();
    abstract public void setTimeMode(int mode);
    abstract public void setGpsState(boolean hasgps, int gpsNber, boolean btwink);

    abstract public void setRcBlink(boolean btwink);
    abstract public void setBattery(int stIdx);
    abstract public void setSpeed(double cmsec);
    abstract public void setThro(float pct);
    abstract public void setTurn(float pct);
    abstract public void setLamOnOff(boolean on);
    abstract public void setRcBate(boolean on);
    // 计时器显示
    abstract public void setBleBlink(boolean btwink);
    abstract public double getTimeMaxSp();
    abstract public double getTimeAvgSp();
    abstract public double getTimeMaxDist();
    abstract public double getTimeTolDist();
    abstract public long getTimePtsTms();
    // 更新速度与状态
    abstract public void pushInfo(TripState curInfo);
    abstract public void onButtonEvent(int imgRes, int sttsRes, ThemeEvent evt);
    /**
     * Throttle value used whenever no connected device supplies one, and the initial TripState
     * throttle.
     */
    final private static int DEF_THRO = 125;

    abstract public void resetStatusButtons();
    abstract public void resetMaxSpeed();
    abstract public boolean getRecState();
    // 地图接口
    abstract public  ViewGroup getMapView();
    abstract public  void  pauseAnim();
    abstract public  void  resumeAnim();
    // 计时器接口
    abstract public void refreshView();
    abstract public void stopTimer();
    abstract public boolean isTimingVisible();
    abstract public void resetView() ;

    abstract public void clearStatus();
}
