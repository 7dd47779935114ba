/*
 * Shows a battery dialog with an icon, a voltage reading and two warning lines, inside the frame
 * that lxBasicWds provides. setLayoutParams sizes every view from the given height and stores
 * contentWidth, padding, lineHeight and tipTop. updateInfo reads those fields to size and centre
 * the second warning line, so a real layout has to come first. show sets the callback and title,
 * refreshes the content, then makes the dialog visible. In updateInfo the use-time line is hidden
 * and the two warning lines are shown.
 */
package com.zenvirex;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxBatteryWdsOld extends lxBasicWds implements View.OnClickListener {
    private static final String TAG = "lxBatteryWds";

    private ImageView batteryIcon = null;
    private TextView voltageText = null, useTimeText = null;
    private TextView spareText = null, errTipText1 = null, errTipText2 = null;

    private float topMargin = 0;
    /**
     * setLayoutParams writes these fields and updateInfo reads them. They stay 0 until a layout
     * arrives with a non-negative width and height.
     */
    private float  contentWidth = 0, tipTop = 0;
    private float padding = 0, lineHeight = 0;
    private float innerHeight = 0;

    public lxBatteryWdsOld(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    public lxBatteryWdsOld(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public lxBatteryWdsOld(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Works on the base class's context and bodyLayer rather than the parameter, so it must run
     * after the super constructor, as each constructor here does.
     */
    private void initViews(@NonNull Context context) {
        batteryIcon = ViewFactory.createFittedImageView(this.context, this.bodyLayer, R.mipmap.wds_battery_0, true);
        voltageText = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xff000000, -1, null);
        useTimeText = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xff000000, 0, null);
        errTipText1 = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xffffde48, 0, null);
        errTipText2 = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xffffffff, 0, null);
    }

    /**
     * usets is in seconds, split into whole hours and leftover minutes. For example, 3725 gives
     * hour 3725/3600 = 1 and min (3725/60)%60 = 62%60 = 2. The formatted string is the label, then
     * the hour number with its unit, then the minute number with its unit.
     */
    private void setUseTmsText(long usets) {
        long hour = usets / 3600, min = (usets / 60) % 60;
        String label = this.context.getString(R.string.wds_BatteryUseTms);
        String labelh = this.context.getString(R.string.time_H), labelm = this.context.getString(R.string.time_M);
        String content = String.format(Locale.ENGLISH, "%s %d%s %d%s", label, hour, labelh, min, labelm);

        // The span offsets come from indexOf, which finds the first match of each label in the
        // formatted string. l0 ends the leading label, h0..hl covers the hour unit and m0..ml the
        // minute unit.
        int l0 = content.indexOf(label) + label.length();
        int h0 = content.indexOf(labelh), hl = h0 + labelh.length();
        int m0 = content.indexOf(labelm), ml = m0 + labelm.length();

        Spannable sps = new SpannableStringBuilder(content);
        // AbsoluteSizeSpan(int) sizes are in pixels. The label is 40, the numbers (including their
        // leading spaces) are 50 and the unit labels are 30.
        sps.setSpan(new AbsoluteSizeSpan(40), 0, l0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sps.setSpan(new AbsoluteSizeSpan(50), l0, h0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sps.setSpan(new AbsoluteSizeSpan(30), h0, hl, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        sps.setSpan(new AbsoluteSizeSpan(50), hl, m0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sps.setSpan(new AbsoluteSizeSpan(30), m0, ml, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        useTimeText.setText(sps);
    }

    @Override
    public void hide() {
        this.setVisibility(GONE);
    }

    public void show(lxMjxCarPro mjxCarPro, Callback callback) {
        this.callback = callback;
        this.titleView.setText(this.context.getString(R.string.wds_BatteryTitle));
        this.updateInfo(mjxCarPro);
        this.setVisibility(VISIBLE);
    }

    /**
     * A null car or an offline car shows zero voltage. Before setLayoutParams has
     * run with real sizes, contentWidth, padding, lineHeight and tipTop are 0, so errTipText2 gets
     * a zero-width frame.
     */
    public void updateInfo(lxMjxCarPro mjxCarPro) {
        float devBatV = (mjxCarPro != null && mjxCarPro.mDevInFo.bCarOnline) ? mjxCarPro.mDevInFo.devBatV : 0;

        // The error icon is always shown, whatever the level.
        this.batteryIcon.setImageResource(R.mipmap.wds_battery_err);

        // Locale.ENGLISH forces '.' as the decimal point: 7.4 shows as "7.4V" and the offline case
        // shows "0.0V".
        voltageText.setText(String.format(Locale.ENGLISH, "%.1fV", devBatV));

        // Only the two warning lines stay visible, so the use-time text set at the end of this
        // method is not shown.
        useTimeText.setVisibility(GONE); errTipText1.setVisibility(VISIBLE); errTipText2.setVisibility(VISIBLE);
        errTipText1.setText(this.context.getString(R.string.wds_BatteryErrTip1));
        errTipText2.setText(this.context.getString(R.string.wds_BatteryErrTip2));
        // The width is the text width plus padding on each side, capped at the content width minus
        // that padding. For example, contentWidth 910, padding 14 and text 300 give min(882, 328)
        // = 328, so x = (910 - 328)/2 = 291.
        float errWidth = Math.min(contentWidth - padding * 2, LxUtil.measureTextWidth(errTipText2) + padding * 2);
        ViewFactory.setViewFrame((contentWidth - errWidth) / 2, tipTop, errWidth, lineHeight, errTipText2);
        Logger.log(TAG, "updateInFo: %f", errWidth);

        String useTimeStr = String.format(Locale.ENGLISH, "%s --%s --%s", this.context.getString(R.string.wds_BatteryUseTms), this.context.getString(R.string.time_H), this.context.getString(R.string.time_M));
        useTimeText.setText(useTimeStr);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params reach the base class but skip
        // all sizing here.
        int width = layoutParams.width, height = layoutParams.height;
        if(width < 0 || height < 0) return ;

        // For height 1000: ch = 700, cw = 910, bh = 70 (the title bar height), and closeSize
        // becomes 84.
        float ch = height * 0.7F, cw = ch * 1.3F, bh = ch * 0.1F;

        contentWidth = cw;
        innerHeight = ch - bh;
        float closeSize = bh * 1.2F;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bh * 0.45F);
        // Centres the dialog. With the numbers above, y = (1000 - 700)/2 = 150.
        ViewFactory.setViewFrame((width - cw) / 2, (height - ch) / 2, cw, ch, container);
        ViewFactory.setViewFrame(0, 0, cw, bh, innerLayer);
        ViewFactory.setViewFrame(bh, 0, cw - bh * 2, bh, titleView);
        ViewFactory.setViewFrame(cw - closeSize, 0, closeSize, bh, closeButton);
        ViewFactory.setViewFrame(0, bh, cw, ch - bh, bodyLayer);
        // The first four radii are bh/2 and the last four are 0, giving the title bar its own
        // rounded shape.
        LxUtil.setRoundRectBackgroundCorners(0x80000000, 0, 0, new float[]{bh * 0.5F, bh * 0.5F, bh * 0.5F, bh * 0.5F, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(0xfff5f5f5, 0, 0, bh * 0.5F, container);

        // These locals shadow the fields of the same name and are copied into them just before
        // errTipText2 is placed. padding is truncated: bh 70 gives 14.
        int padding = (int)(bh * 0.2F);
        float lineHeight = ch * 0.14925373F;
        float voltageHeight = lineHeight * 0.6F;
        float insetTop = 0;
        // For ch 700: lineHeight ≈ 104.5, voltageHeight ≈ 62.7, batHeight ≈ 293.6 and batWidth ≈
        // 436.7.
        float batHeight = ch * 0.419403F, batWidth = batHeight * 1.4875445F;

        topMargin = lineHeight * 0.5F;

        voltageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, voltageHeight * 0.8F);
        useTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineHeight * 0.4F);
        errTipText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineHeight * 0.33F);
        errTipText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineHeight * 0.33F);

        // The icon top is topMargin × 1.8. With topMargin ≈ 52.2 that is ≈ 94.
        ViewFactory.setViewFrame((cw - batWidth) / 2, topMargin + topMargin * 0.8F, batWidth, batHeight, this.batteryIcon);
        // Sits just right of the icon, with its bottom edge level with the icon's bottom, and is
        // 3.5 voltage-heights wide.
        ViewFactory.setViewFrame((cw - batWidth) / 2 + batWidth, topMargin + topMargin * 0.8F + batHeight - voltageHeight, voltageHeight * 3.5F, voltageHeight, this.voltageText);

        insetTop += batHeight + lineHeight;
        // The use-time line and the first warning line share the row under the icon. The use-time
        // line is pushed down by 0.8 × topMargin.
        ViewFactory.setViewFrame(padding, insetTop + topMargin * 0.8F, cw - 2 * padding, lineHeight, useTimeText);
        ViewFactory.setViewFrame(padding, insetTop, cw - 2 * padding, lineHeight, errTipText1);

        insetTop += lineHeight;
        // tipTop (≈ 502.5 for ch 700) is where updateInfo later places the centred second warning
        // line.
        tipTop = insetTop;
        this.padding = padding;
        this.lineHeight = lineHeight;
        ViewFactory.setViewFrame(padding, insetTop, cw - 2 * padding, lineHeight, errTipText2);
        LxUtil.setRoundRectBackground(0xff003670, 0, 0, lineHeight * 0.1F, errTipText2);
    }
}
