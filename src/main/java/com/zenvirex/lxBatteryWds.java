/*
 * Battery status panel built on lxBasicWds. Its body shows a charge-level icon, a voltage label,
 * and either the usage time or, in an error state, a dashed placeholder with a warning line. show
 * sets the callback and title and calls updateBattery, which can be called again later to refresh
 * the same views from an lxMjxCarPro. Values come from its mDevInFo only while bCarOnline is true;
 * otherwise they read as zero. The body views get frames only once setLayoutParams receives
 * explicit sizes.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeRel.lxMjxCarPro;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxBatteryWds extends lxBasicWds implements View.OnClickListener {
    private static final String TAG = "lxBatteryWds";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private ImageView batteryIcon     = null;
    private TextView  voltageView     = null;
    private TextView  usageTimeView   = null;
    private TextView  usageHintView   = null;
    private TextView  errorTipView    = null;

    private float     topOffset       = 0;
    private float     panelWidth      = 0;
    private float     panelHeight     = 0;

    private float     errorTop        = 0;
    private float     marginX         = 0;
    private float     textHeight      = 0;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public lxBatteryWds(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public lxBatteryWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public lxBatteryWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Starts on the level-0 icon until updateBattery picks one.
     */
    private void initViews(@NonNull Context context) {
        batteryIcon     = ViewFactory.createFittedImageView(this.context, bodyLayer, R.mipmap.wds_battery_0, true);
        voltageView     = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.BLACK, -1, null);
        usageTimeView   = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.BLACK, NO_FLAG, null);
        usageHintView   = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.BLACK, NO_FLAG, null);
        errorTipView    = ViewFactory.createColorTextView(this.context, bodyLayer, null, 0xffffde48, NO_FLAG, null);
    }

    /**
     * ts counts seconds: 5430 gives hour 1 and min (90 % 60) = 30. Hours are not wrapped, so 90000
     * gives 25.
     */
    private void setUseTmsText(long ts) {
        long hour = ts / 3600;
        long min  = (ts / 60) % 60;
        String text = context.getString(R.string.wds_BatteryUseTms);
        String uH = context.getString(R.string.time_H);
        String uM = context.getString(R.string.time_M);

        String s = String.format(Locale.ENGLISH, "%s %d%s %d%s", text, hour, uH, min, uM);

        // With label "Use" and units "H" and "M", s is "Use 1H 30M", giving len1 3, pos1h 5, len2
        // 6, pos1m 9 and len3 10.
        int len1 = s.indexOf(text) + text.length();
        int pos1h = s.indexOf(uH);
        int pos1m = s.indexOf(uM);
        int len2 = pos1h + uH.length();
        int len3 = pos1m + uM.length();

        // numbers are drawn larger than the label and the units
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        // AbsoluteSizeSpan(int) sizes are in pixels. The five ranges cover the whole string, e.g.
        // [3,5) " 1" and [6,9) " 30" at 50 px, so these sizes, not the text size set in
        // setLayoutParams, decide how the line draws.
        ssb.setSpan(new AbsoluteSizeSpan(40), 0, len1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(50), len1, pos1h, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(30), pos1h, len2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(50), len2, pos1m, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(30), pos1m, len3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        this.usageTimeView.setText(ssb);
    }

    @Override
    public void    hide() {
        this.setVisibility(GONE);
    }

    public void    show(lxMjxCarPro pro, Callback callback) {
        this.callback = callback;

        titleView.setText(context.getString(R.string.wds_BatteryTitle));

        ////////////////////////////////////////////////////////////////////////////////////////////
        updateBattery(pro);

        this.setVisibility(VISIBLE);
    }

    public void    updateBattery(lxMjxCarPro pro) {
        // A null pro gives no error, 0 V, 0 s and icon level 0. An offline car still takes bErrBat
        // from pro but shows zeros for the rest.
        boolean bErrBat = (pro != null && pro.bErrBat());
        float devBatV = (pro != null && pro.mDevInFo.bCarOnline ? pro.mDevInFo.devBatV : 0);
        long  batTms  = (pro != null && pro.mDevInFo.bCarOnline ? pro.mDevInFo.batTms : 0);

        int ib = (pro != null && pro.mDevInFo.bCarOnline ? pro.mDevInFo.devBat8Indx() : 0);
        // Clamped to 0..8 so the built name ends in 0 to 8; for example, 11 becomes 8 and -1
        // becomes 0.
        ib = (ib < 0 ? 0 : (ib > 8 ? 8 : ib));

        int batResID = ViewFactory.getMipmapId(context, "wds_battery_" + ib);
        // A zero id means the name lookup found nothing, so the level-0 icon is used.
        batResID = (batResID != 0 ? batResID : R.mipmap.wds_battery_0);
        batteryIcon.setImageResource(batResID);

        // Locale.ENGLISH keeps a dot as the separator, so 7.46 shows as "7.5V".
        voltageView.setText(String.format(Locale.ENGLISH, "%.1fV", devBatV));

        /////////////////////////////////////////////////////////////////////////////////////////////
        usageHintView.setVisibility(GONE);
        errorTipView.setVisibility(GONE);
        usageTimeView.setVisibility(GONE);

        // Set on every update, even when the tip stays hidden.
        errorTipView.setText("(" + context.getString(R.string.wds_BatteryErrTip) + ")");

        if (bErrBat) {
            // In the error state the label shows "--" in place of both numbers.
            String s = String.format(Locale.ENGLISH, "%s --%s --%s",
                    context.getString(R.string.wds_BatteryUseTms),
                    context.getString(R.string.time_H),
                    context.getString(R.string.time_M));
            usageHintView.setText(s);
            usageHintView.setVisibility(VISIBLE);
            errorTipView.setVisibility(VISIBLE);
        } else {
            setUseTmsText(batTms);
            usageTimeView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void    setLayoutParams(ViewGroup.LayoutParams params) {
        // The base layout runs first and is then fully redone below with this panel's own,
        // uncapped size.
        super.setLayoutParams(params);

        float width  = params.width;
        float height = params.height;

        if (width < 0 || height < 0) return;

        // Example for a 1000 px tall view: wdsHeight 700, wdsWidth 910, titleHeight 70, bodyHeight
        // 630 and margin 14.
        float    wdsHeight = 0.7f * height;
        float    wdsWidth  = 1.3f * wdsHeight;

        float    titleHeight = wdsHeight * 0.1f;
        float    buttonSize  = titleHeight * 1.2f;

        float    bodyHeight = wdsHeight - titleHeight;

        this.panelWidth = wdsWidth;
        this.panelHeight = bodyHeight;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.45f);

        ViewFactory.setViewFrame((width - wdsWidth) / 2f, (height - wdsHeight) / 2f, wdsWidth, wdsHeight, container);
        ViewFactory.setViewFrame(0, 0, wdsWidth, titleHeight, innerLayer);
        ViewFactory.setViewFrame(titleHeight, 0, wdsWidth - 2.0f * titleHeight, titleHeight, titleView);
        ViewFactory.setViewFrame(wdsWidth - buttonSize, 0, buttonSize, titleHeight, closeButton);

        ViewFactory.setViewFrame(0, titleHeight, wdsWidth, bodyHeight, bodyLayer);

        float radius = titleHeight * 0.5f;
        LxUtil.setRoundRectBackgroundCorners(Integer.MIN_VALUE, 0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(backgroundColor, 0, 0, radius, container);

        float margin = (int)(titleHeight * 0.2f);
        // With wdsHeight 700 this gives line_height about 104.5, voltage_height about 62.7,
        // icon_height about 293.6 and icon_width about 436.7.
        float line_height = wdsHeight * 0.14925373f;

        float voltage_height = line_height * 0.6f;
        float icon_height = wdsHeight * 0.419403f;
        float icon_width = icon_height * 1.4875445f;

        this.topOffset = line_height * 0.5f;

        voltageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, voltage_height * 0.8f);
        usageTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height * 0.4f);
        usageHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height * 0.33f);
        errorTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, line_height * 0.33f);

        float topOffset = this.topOffset;

        ///////////////////////////////////////////
        float offset = topOffset * 0.8f;
        float offsetY = 0.8f * line_height;
        // icon_y puts the bottom of the voltage label level with the bottom of the icon, and the
        // label's x starts at the icon's right edge.
        float icon_y = 0 + icon_height - voltage_height;
        ViewFactory.setViewFrame((wdsWidth - icon_width) / 2, 0 + topOffset + offset, icon_width, icon_height, batteryIcon);
        ViewFactory.setViewFrame((wdsWidth - icon_width) / 2 + icon_width, icon_y + topOffset + offset,
                voltage_height * 3.5f, voltage_height, voltageView);
        ///////////////////////////////////////////
        float text_y = 0 + icon_height + line_height;
        ViewFactory.setViewFrame(margin, text_y + offset, wdsWidth - margin * 2.0f, line_height, usageTimeView);
        ViewFactory.setViewFrame(margin, text_y, wdsWidth - margin * 2.0f, offsetY, usageHintView);
        ///////////////////////////////////////////
        this.errorTop   = text_y + offsetY;
        this.marginX    = margin;
        this.textHeight = line_height;

        ViewFactory.setViewFrame(margin, errorTop, wdsWidth - margin * 2.0f, line_height * 1.0f, errorTipView);
    }
}
