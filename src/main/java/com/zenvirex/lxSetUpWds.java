/*
 * Builds a settings side panel with rows for the Bluetooth name, an optional dashboard entry, time
 * mode, display unit, battery usage, language and a version label, and turns taps on them into
 * SetUpAction events for one SetUpListener. The unit and time-mode choices live in static fields
 * backed by PrefsUtil, so other screens read them through the static getters and conversion
 * helpers without needing an instance. initView builds the tree hidden. setLayoutParams sizes
 * every row and selects buttons from the statics and the app locale. show fills the right-hand
 * texts and makes the panel visible. updateBatteryTimes keeps the last car object so later layout
 * passes and text refreshes can redraw its operating time.
 */
package com.zenvirex;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxBtn;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxIIBtnsView;
import com.almeDor.lxITBtnsView;
import com.almeDor.lxITTView;
import com.almeDor.lxImg;
import com.almeDor.lxRlTextBtn;
import com.mjx.hyper4wd.R;
import com.velneRia.lxBatStateView;

import java.util.Locale;

import unnamed.LanguageUtil;
import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.PrefsUtil;
import unnamed.ViewFactory;

public class lxSetUpWds extends FrameLayout implements
        com.almeDor.lxITTView.TTViewListener,
        com.velneRia.lxBatStateView.OnPartClickListener,
        com.almeDor.lxITBtnsView.BtnsListener,
        com.almeDor.lxIIBtnsView.ActionListener,
        View.OnClickListener,
        com.almeDor.lxCenterItemView.OnItemTapListener {
    private static final String TAG           = "lxSetUpWds";
    public final static int     MAGIC_VALUE   = 0xC0FFFFFF;
    private final static String UNIT_KEY      = "eUnitKey";
    private final static int    UNIT_IMPERIAL = 0;
    private final static int    UNIT_METRIC   = 1;
    /**
     * Static, so every instance and every caller of the conversion helpers shares one unit
     * setting. UNIT_METRIC (1) matches the second unit button.
     */
    private static int          kmhUnit       = UNIT_METRIC;
    private final static String TIME_MODE_KEY = "eTimeModeKey";
    public final static int     TIME_MODE_MANUAL     = 0;
    public final static int     TIME_MODE_SEMI_AUTO  = 1;
    public final static int     TIME_MODE_FULL_AUTO  = 2;
    /**
     * Static; setTimeMode stores it under TIME_MODE_KEY and initStatic reads it back. Values 0, 1
     * and 2 match the three time-mode buttons by position.
     */
    private static       int    timeMode;
    public Context          context     = null;
    public ViewGroup        rootView    = null;
    public ViewGroup        headerView  = null;
    public TextView         titleView   = null;
    public lxImg            helpButton  = null;
    private ScrollView      scrollView  = null;
    private FrameLayout     contentLayout = null;
    private lxITTView       bleNameItem = null;
    private lxCenterItemView dashboardItem = null;
    private lxITBtnsView    timeModeItem = null;
    private lxITBtnsView    unitItem    = null;
    private lxITBtnsView    languageItem = null;
    private lxBatStateView  batteryView = null;
    private lxRlTextBtn     versionView = null;
    public SetUpListener    listener    = null;
    private boolean         recState    = false;
    private float           tileHeight  = 0;
    /**
     * Last car passed to updateBatteryTimes, kept so refreshTexts and setLayoutParams can redraw
     * the battery time; while it is null the time shows as zero hours and zero minutes.
     */
    private lxMjxCarPro carPro = null;

    /**
     * Each value is passed to the listener as the reason for one onSetUpEvent call; Null is sent
     * when a tap outside the panel closes it.
     */
    public enum SetUpAction {
        Null,      // 无操作
        Help,      // 点击【？】按钮
        BleName,   //点击蓝牙名称 修改蓝牙名称
        Dashboard,
        Battery,   //点击电池 查看电池寿命
        BatHelp,   //点击电池【？】按钮
        TimeMode,  //切换计时/测速模式 manual/semi-auto/fully auto
        TimeHelp,  //点击计时/测速模式的【？】按钮 查看帮助页面
        SwUnit,    //切换显示单位 公制单位 km/h  英制单位 mph等
        UnitHelp,  //点击显示单位的【？】按钮 查看帮助页面
        Language,  //选择语言
    }

    public interface SetUpListener {
        void onSetUpEvent(lxSetUpWds ww, SetUpAction action);
    }

    public static int getKmhUnit() {
        return kmhUnit;
    }

    public static int getTimeMode() {
        return timeMode;
    }

    public static String getSpeedUnit() {
        return isMetric() ? "km/h" : "mph";
    }

    public static String getDistanceUnit() {
        return isMetric() ? "km" : "mi";
    }

    /**
     * Chooses the LxUtil conversion from the static unit alone, so the result depends on loadUnit,
     * initStatic or saveUnit having run; before that the metric default applies.
     */
    public static double convertSpeed(@NonNull Context context, double cms) {
        return isMetric() ? LxUtil.cmsToKmh(cms) : LxUtil.cmsToMph(cms);
    }

    public static double convertDistance(@NonNull Context context, double cms) {
        return isMetric() ? LxUtil.mToKm(cms) : LxUtil.mToMile(cms);
    }

    /**
     * Reads both statics from preferences; before it runs the unit is metric and the time mode is
     * 0 (manual). A stored value that is not an Integer falls back to the default instead of
     * failing the cast.
     */
    public static void initStatic(@NonNull Context context) {
        loadUnit(context);
        Object o = PrefsUtil.get(context, TIME_MODE_KEY, TIME_MODE_MANUAL);
        timeMode = o instanceof Integer ? (int) o : TIME_MODE_MANUAL;
    }

    /**
     * True only for UNIT_METRIC; any other stored integer counts as imperial.
     */
    public static boolean isMetric() {
        return kmhUnit == UNIT_METRIC;
    }

    public static void loadUnit(@NonNull Context context) {
        Object o = PrefsUtil.get(context, UNIT_KEY, UNIT_METRIC);
        kmhUnit = o instanceof Integer ? (int) o : UNIT_METRIC;
    }

    /**
     * Updates the static and the stored preference together; the value is not range-checked, and
     * unitItem passes its button position straight through.
     */
    public static void saveUnit(@NonNull Context context, int kmh_unit) {
        kmhUnit = kmh_unit;
        PrefsUtil.put(context, UNIT_KEY, kmh_unit);
    }

    /**
     * Mirrors saveUnit for the time mode; the value is not checked against the three TIME_MODE
     * constants.
     */
    public static void setTimeMode(@NonNull Context context, int timeMode) {
        lxSetUpWds.timeMode = timeMode;
        PrefsUtil.put(context, TIME_MODE_KEY, timeMode);
    }

    /**
     * All three constructors end in initView, so the view tree exists before any layout params
     * arrive.
     */
    public lxSetUpWds(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxSetUpWds(@NonNull Context context,
                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxSetUpWds(@NonNull Context context,
                      @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds a row with fixed white and grey colours, sends its taps to onItemTap and adds it to
     * subv when one is given; with a null subv the row is returned unattached.
     */
    private lxCenterItemView createCenterItem(Context cntx,
                                              ViewGroup subv,
                                              int    icon,
                                              String text) {
        lxCenterItemView v = new lxCenterItemView(cntx);
        v.setItem(icon, text, null, 0xFFFFFFFF, 0xFF666666);
        v.setRtextColor(0xFFFFFFFF);
        v.listener = this;
        v.setTextScl(0.25f);
        if (subv != null) {
            subv.addView(v);
        }
        return v;
    }

    private void initView(@NonNull Context context) {
        this.context = context;
        loadUnit(context);
        // The statics are read before the rows are built, so setLayoutParams can select the stored
        // time mode and unit.
        initStatic(this.context);
        // rootView is the visible panel on the right; taps on the rest of this frame, to its left,
        // reach onClick as this view and close the panel.
        this.rootView = ViewFactory.createFrameLayout(this.context, this, 0xFF000000);
        this.rootView.setOnClickListener(this);  //用于拦截点击事件

        this.headerView = ViewFactory.createFrameLayout(this.context, this.rootView, 0xFF535353);
        this.titleView = ViewFactory.createColorTextView(this.context, this.headerView, context.getString(R.string.wds_SetUpTitle), 0xFFFFFFFF, 0, null);
        this.helpButton = ViewFactory.createImg(this.context, this.headerView, false,
                R.mipmap.ic_help_nor, R.mipmap.ic_help_sel, this);
        this.scrollView = new ScrollView(this.context);
        this.rootView.addView(this.scrollView);
        this.scrollView.setBackgroundColor(0);

        this.contentLayout = ViewFactory.createFrameLayout(this.context, this.scrollView, 0);
        this.bleNameItem = lxITTView.create(this.context, this.contentLayout,
                R.mipmap.it_blename_icon, R.string.wds_SetUpBleName,
                0, 0, 0xFFFFFFFF, 0xFF00ACEB, null);
        this.dashboardItem = createCenterItem(context, this.contentLayout,
                R.mipmap.it_dial_icon, context.getString(R.string.wds_SetUpDashboard));
        // onSelChanged stores the button position as the mode, so the button order must stay
        // manual, semi-auto, full-auto to match TIME_MODE values 0, 1 and 2.
        this.timeModeItem = lxITBtnsView.create(this.context, this.contentLayout,
                R.mipmap.it_time_icon, R.string.wds_SetWatchtxt,
                R.mipmap.ic_help_nor, R.mipmap.ic_help_sel, 0xFFFFFFFF, 0xFF00ACEB,
                new lxITBtnsView.ButtonData(R.string.wds_SetWatchManual, null),
                new lxITBtnsView.ButtonData(R.string.wds_SetWatchSemiAuto, null),
                new lxITBtnsView.ButtonData(R.string.wds_SetWatchFullAuto, null)
        );

        // Order matters: onSelChanged saves btn.position directly, so position 0 must be
        // UNIT_IMPERIAL and position 1 UNIT_METRIC.
        this.unitItem = lxITBtnsView.create(this.context, this.contentLayout,
                R.mipmap.it_unit_icon, R.string.wds_SetUpUnit,
                0, 0, 0xFFFFFFFF, 0xFF00ACEB,
                new lxITBtnsView.ButtonData(R.string.wds_SetUnitBritish, null),
                new lxITBtnsView.ButtonData(R.string.wds_SetUnitMetric, null)
        );

        // Each button's tag carries its Locale; getLanguageSel and setLanguageSel both match on
        // these tags.
        this.languageItem = lxITBtnsView.create(this.context, this.contentLayout,
                R.mipmap.it_lage_icon, R.string.wds_SetLanguage,
                0, 0, 0xFFFFFFFF, 0xFF00ACEB,
                new lxITBtnsView.ButtonData("English", Locale.ENGLISH),
                new lxITBtnsView.ButtonData("中文", Locale.CHINESE)
        );

        this.batteryView = lxBatStateView.create(this.context, this.contentLayout,
                R.mipmap.it_car_icon, R.string.wds_SetUpBatteryHealth,
                R.mipmap.ic_help_nor, R.mipmap.ic_help_sel);
        this.bleNameItem.listener = this;
        this.bleNameItem.setTvGy(0xFFFFFFFF);
        this.timeModeItem.setBtnsGyR(false);
        this.unitItem.setBtnsGyR(false);
        this.languageItem.setBtnsGyR(false);
        this.batteryView.setRtextGy(0xFFFFFFFF); //白色
        this.batteryView.setVlTscl(0.33f);
        this.versionView = ViewFactory.createRlTextBtn(this.context, this.contentLayout,
                null, "NO. V1.0.2(12)", null);
        this.timeModeItem.listener = this;
        this.unitItem.listener = this;
        this.languageItem.listener = this;
        this.batteryView.listener = this;
        this.versionView.setColors(0xFFFFFFFF, 0xFFFFFFFF, 0x30FFFFFF);
        this.versionView.setTscl(0.25f);
        this.versionView.setValueRPdScl(1);
        this.setOnClickListener(this);
        Logger.log(TAG, "onInitView: getKmhUnit:%d", getKmhUnit());
        // The panel stays hidden until show is called; the dashboard row also starts hidden, so
        // setLayoutParams leaves no slot for it.
        this.setVisibility(GONE);
        this.dashboardItem.setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Reloads strings after a language change; calling updateBatteryTimes with the kept carPro
     * rebuilds the hour and minute labels in the new language.
     */
    public void refreshTexts() {
        titleView.setText(context.getString(R.string.wds_SetUpTitle));
        this.bleNameItem.setText(context.getString(R.string.wds_SetUpBleName));
        this.dashboardItem.setText(context.getString(R.string.wds_SetUpDashboard));
        this.timeModeItem.refreshText();
        this.unitItem.refreshText();
        this.languageItem.refreshText();
        this.batteryView.refreshTitle();
        updateBatteryTimes(carPro);
    }

    /**
     * dash_trid is a string resource id, resolved here into the dashboard row's right-hand text.
     */
    public void show(String bleName, int dash_trid) {
        this.bleNameItem.setRText(bleName);
        this.dashboardItem.setRText(context.getString(dash_trid));
        this.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only taps on this outer frame close the panel; rootView also reports here but matches
        // neither branch, so taps on the panel itself are consumed with no effect.
        if (v == this) {
            hide();
            if (listener != null) listener.onSetUpEvent(this, SetUpAction.Null);
        } else if (v == helpButton) {
            if (listener != null) listener.onSetUpEvent(this, SetUpAction.Help);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);
        float width = lp.width;
        float height = lp.height;
        if (width < 0 || height < 0) return;
        float ax = width * 0.7f;
        float ah = height * 0.11f;
        float at = ah * 0.4f;
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, at);
        ViewFactory.setViewFrame(width - ax, 0, ax + 2, height, this.rootView);
        ViewFactory.setViewFrame(0, 0, ax, ah, this.headerView);
        ViewFactory.setViewFrame(0, 0, ax, ah, this.titleView);
        float bb = ah * 1.3f;
        ViewFactory.setViewFrame(ax - bb, 0, bb, ah, this.helpButton);
        ViewFactory.setViewFrame(0, ah, ax, height - ah, this.scrollView);
        ViewFactory.setViewFrame(0, 0, -2, -2, this.contentLayout);
        // On a tablet each row is 1.2 times the header height instead of 1.5.
        float scl = LxUtil.isTablet(context) ? 1.2f : 1.5f;
        float cx = ax - at;
        float ch = ah * scl;
        this.tileHeight = ch * 0.75f;
        float rx = at / 2.0f;
        float tp = 0;
        ViewFactory.setViewFrame(rx, tp, cx, ch, this.bleNameItem);
        tp += ch;
        // Rows stack downward in steps of ch. The dashboard row takes a slot only while visible
        // and is inset by at instead of rx.
        if (this.dashboardItem.getVisibility() == VISIBLE) {
            ViewFactory.setViewFrame(at, tp, cx, ch, this.dashboardItem);
            tp += ch;
        }
        ViewFactory.setViewFrame(rx, tp, cx, ch, this.timeModeItem);
        tp += ch;
        ViewFactory.setViewFrame(rx, tp, cx, ch, this.unitItem);
        tp += ch;
        ViewFactory.setViewFrame(rx, tp, cx, ch, this.batteryView);
        tp += ch;
        ViewFactory.setViewFrame(rx, tp, cx, ch, this.languageItem);
        tp += ch;
        ViewFactory.setViewFrame(rx, tp, cx, ch, this.versionView);
        // Selections are set again on every layout pass, so the buttons match the current locale
        // and the public statics at that moment.
        setLanguageSel(LanguageUtil.getLocale(context, Locale.ENGLISH));
        this.timeModeItem.setSelItem(timeMode);
        this.unitItem.setSelItem(kmhUnit);
        updateBatteryTimes(carPro);
    }

    public Locale getLanguageSel() {
        lxBtn btn = this.languageItem.getSelItem();
        // Falls back to English when the selected button's tag is not a Locale.
        return (btn.tag instanceof Locale) ? (Locale) btn.tag : Locale.ENGLISH;
    }

    /**
     * Null or language-less locales leave the selection unchanged. The index counts only
     * Locale-tagged entries before the match, so with English then Chinese a Chinese locale
     * selects 1.
     */
    private void setLanguageSel(Locale locale) {
        if (locale == null) return;
        if (TextUtils.isEmpty(locale.getLanguage())) return;
        int index = 0;
        for (Object obj : this.languageItem.getObjectList()) {
            if (!(obj instanceof Locale)) continue;
            if (LanguageUtil.isSameLocale(locale, (Locale) obj)) break;
            index++;
        }
        languageItem.setSelItem(index);
    }

    public void setRecState(boolean sel) {
        recState = sel;
        // The time-mode buttons are disabled while sel is true and enabled again when it is false.
        this.timeModeItem.setEnable(!sel);
    }

    @Override
    public void onRightClick(lxITBtnsView tb) {
        if (tb == this.timeModeItem) {
            if (listener != null) listener.onSetUpEvent(this, SetUpAction.TimeHelp);
        } else if (tb == this.unitItem) {
            if (listener != null) listener.onSetUpEvent(this, SetUpAction.UnitHelp);
        }
    }

    @Override
    public void onAction(lxIIBtnsView tb) {

    }

    @Override
    public void onPartClick(lxBatStateView tb, int part) {
        if (tb == this.batteryView) {
            if (listener != null) {
                // Part 0 sends Battery; any other part index sends BatHelp.
                listener.onSetUpEvent(this, part == 0 ? SetUpAction.Battery : SetUpAction.BatHelp);
            }
        }
    }

    @Override
    public void onItemClick(lxITTView tb, int i) {
        if (tb == this.bleNameItem) {
            // Only item index 0 of the Bluetooth name row raises BleName; other indexes are
            // ignored.
            if (i == 0 && listener != null) listener.onSetUpEvent(this, SetUpAction.BleName);
        }
    }

    /**
     * Unit and time mode changes are persisted at once. Language is not stored here; the listener
     * reads it via getLanguageSel.
     */
    @Override
    public void onSelChanged(lxITBtnsView tb, lxBtn btn) {
        if (tb == this.timeModeItem) {
            setTimeMode(this.context, btn.position);
            if (listener != null) {
                listener.onSetUpEvent(this, SetUpAction.TimeMode);
            }
        } else if (tb == this.unitItem) {
            saveUnit(this.context, btn.position);
            if (listener != null) {
                listener.onSetUpEvent(this, SetUpAction.SwUnit);
            }
        }
        // A separate if rather than else-if; tb equals at most one row, so each change still sends
        // only one event.
        if (tb == this.languageItem) {
            if (listener != null) {
                listener.onSetUpEvent(this, SetUpAction.Language);
            }
        }
    }

    @Override
    public void onItemSelected(lxIIBtnsView tb, lxImg btn) {
    }

    @Override
    public void onItemTap(lxCenterItemView item) {
        if (item == this.dashboardItem) {
            if (listener != null)
                listener.onSetUpEvent(this, SetUpAction.Dashboard);
        }
    }

    /**
     * Changes only the row's text; its visibility is left as it is.
     */
    public void setDashboard(int trid) {
        this.dashboardItem.setRText(context.getString(trid));
    }

    /**
     * A null car shows zero hours and zero minutes. The hour and minute labels come from
     * resources, so the span offsets are found by searching the formatted text instead of being
     * fixed.
     */
    public void updateBatteryTimes(lxMjxCarPro car) {
        carPro = car;
        long optTms = 0;
        if (car != null) {
            optTms = car.mDevInFo.optTms;
        }

        // Seconds split into h/m; 3725 gives 1, 2.
        long optH = optTms / 3600;
        long optM = (optTms / 60) % 60;

        String h = context.getString(R.string.time_H);
        String m = context.getString(R.string.time_M);

        // Example: 3725 s gives optH=1 and optM=2, so the text is two spaces, 1, the hour label, a
        // space, a space, 2 and the minute label; %3d and %2d pad the digits to fixed widths.
        String str = String.format(Locale.ENGLISH, "%3d%s %2d%s", optH, h, optM, m);
        int iH = str.indexOf(h);
        int iM = str.indexOf(m);
        int iHL = str.lastIndexOf(h);
        int iML = str.lastIndexOf(m);
        // The lastIndexOf results replace the indexOf results, so each span starts at the last
        // occurrence of its label.
        iH = iHL;
        iM = iML;
        int eH = iH + h.length();
        int eM = iM + m.length();
        Spannable span = new SpannableStringBuilder(str);
        // Digits are drawn at 60 px and labels at 40 px; AbsoluteSizeSpan with one argument takes
        // pixels, so these sizes do not follow the panel's scale.
        span.setSpan(new AbsoluteSizeSpan(60), 0, iH, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(40), iH, eH, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(60), eH, iM, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(40), iM, eM, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        this.batteryView.setVlText(span);
    }
}
