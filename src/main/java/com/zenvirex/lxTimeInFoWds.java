/*
 * Shows a centred dialog summarising one timed run: elapsed time, distance, top speed and average
 * speed. setLayoutParams sizes the inherited container, title bar, close button and body from the
 * frame height, then stacks a large time row above three label and value rows. showStats fills the
 * texts, converting through lxSetUpWds's static unit setting, and makes the dialog visible, so the
 * units shown follow whatever unit was last loaded or saved there.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/* 计时/距离/速度信息提示框 */
public class lxTimeInFoWds extends lxBasicWds implements View.OnClickListener {
    private final static String TAG = "lxTimeInFoWds";
    private TextView timeText = null;
    private TextView dstLabel = null;
    private TextView mxsLabel = null;
    private TextView avsLabel = null;
    private TextView dstValue = null;
    private TextView mxsValue = null;
    private TextView avsValue = null;
    /**
     * Added to the first row's y in setLayoutParams; it starts at zero.
     */
    private float    topOffset = 0;
    /**
     * Dialog width and body height from the last layout pass.
     */
    private float    cachedWidth   = 0;
    private float    cachedHeight  = 0;

    /**
     * Each constructor calls initViews after the base constructor, because the text views are
     * added to the inherited bodyLayer.
     */
    public lxTimeInFoWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxTimeInFoWds(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxTimeInFoWds(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Creates the seven text views with no size or frame; setLayoutParams sets both.
     */
    private void initViews(@NonNull Context context) {
        this.timeText = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xFF000000, 0, null);
        this.dstLabel = ViewFactory.createColorTextView(this.context, this.bodyLayer, "DST", 0xFFFFFFFF, 0, null);
        this.mxsLabel = ViewFactory.createColorTextView(this.context, this.bodyLayer, "MXS", 0xFFFFFFFF, 0, null);
        this.avsLabel = ViewFactory.createColorTextView(this.context, this.bodyLayer, "AVS", 0xFFFFFFFF, 0, null);
        this.dstValue = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xFF000000, -1, null);
        this.mxsValue = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xFF000000, -1, null);
        this.avsValue = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xFF000000, -1, null);
        this.timeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.dstLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.mxsLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.avsLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.dstValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.mxsValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.avsValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Dialog height is 70% of the frame height and its width is 1.3 times that, centred. Example:
     * height 500 gives boxH=350, boxW=455, title th=35, body ih=315.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);
        int width  = lp.width;
        int height = lp.height;
        // Negative sizes such as MATCH_PARENT or WRAP_CONTENT skip the layout entirely.
        if (width < 0 || height < 0) return;
        //整体缩小
        float boxH = (height * 0.7f);
        float boxW = 1.3f * boxH;
        float th = (boxH * 0.1f);
        float ih = boxH - th;
        float ch = th * 1.2f;
        this.cachedWidth = boxW;
        this.cachedHeight = ih;
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, th * 0.45f);
        ViewFactory.setViewFrame((width - boxW) / 2, (height - boxH) / 2, boxW, boxH, this.container);
        ViewFactory.setViewFrame(0, 0, boxW, th, this.innerLayer);
        ViewFactory.setViewFrame(th, 0, boxW - th * 2, th, this.titleView);
        ViewFactory.setViewFrame(boxW - ch, 0, ch, th, this.closeButton);
        ViewFactory.setViewFrame(0, th, boxW, ih, this.bodyLayer);
        LxUtil.setRoundRectBackgroundCorners(0x80000000, 0, 0, new float[]{th * 0.5f, th * 0.5f, th * 0.5f, th * 0.5f, 0, 0, 0, 0}, this.innerLayer);
        LxUtil.setRoundRectBackground(0xFFF5F5F5, 0, 0, th * 0.5f, this.container);

        // Continuing height 500: ih=315 gives a time row s≈59.4, stat rows l≈53.4, pills 26.7 tall
        // and 66.8 wide, and a first row at y≈47.7. This centres the four rows in the body when
        // topOffset is 0.
        float s = 0.1884058f * ih;
        float l = 0.9f * s;
        float midX = boxW / 2;
        float pillH = l * 0.5f;
        float pillW = pillH * 2.5f;
        float rowY = (topOffset + (ih - s - 3 * l) / 2);
        this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, s * 0.7f);
        this.dstLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, pillH * 0.5f);
        this.mxsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, pillH * 0.5f);
        this.avsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, pillH * 0.5f);
        this.dstValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, l * 0.6f);
        this.mxsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, l * 0.6f);
        this.avsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, l * 0.6f);

        ViewFactory.setViewFrame(th * 0.5f, rowY, boxW - th, s, this.timeText);

        // 公共信息 - 3个标签
        rowY += s;
        // Each pill ends th left of centre and is centred vertically in its row; its value starts
        // half a title height left of centre and is midX wide.
        ViewFactory.setViewFrame(midX - pillW - th, rowY + (l - pillH) / 2, pillW, pillH, this.dstLabel);
        ViewFactory.setViewFrame(midX - th * 0.5f, rowY, midX, l, this.dstValue);
        rowY += l;
        ViewFactory.setViewFrame(midX - pillW - th, rowY + (l - pillH) / 2, pillW, pillH, this.mxsLabel);
        ViewFactory.setViewFrame(midX - th * 0.5f, rowY, midX, l, this.mxsValue);
        rowY += l;
        ViewFactory.setViewFrame(midX - pillW - th, rowY + (l - pillH) / 2, pillW, pillH, this.avsLabel);
        ViewFactory.setViewFrame(midX - th * 0.5f, rowY, midX, l, this.avsValue);
        LxUtil.setRoundRectBackground(0xFFA1A1A1, 0, 0, pillH / 2, this.dstLabel);
        LxUtil.setRoundRectBackground(0xFFA1A1A1, 0, 0, pillH / 2, this.mxsLabel);
        LxUtil.setRoundRectBackground(0xFFA1A1A1, 0, 0, pillH / 2, this.avsLabel);
    }

    /**
     * Example: pts=83456 gives min=1, sec=23, centi=45 and the text 01:23.45. Minutes do not roll
     * over into hours, so 3600000 ms shows as 60:00.00.
     */
    public void showStats(long pts, // 计时 ms
                          double dsten, // 总里程
                          double mxs, // 最大速度
                          double avs, //平均速度
                          Callback cbk) {
        this.callback = cbk;
        Logger.log(TAG, "show tongji: %d  %.3f  bEnableClick:%d",
                pts, dsten, this.touchable ? 1 : 0);
        long s = pts / 1000;
        long min = s / 60;
        long sec = s % 60;
        long ap = pts % 1000;
        long centi = ap / 10;
        this.titleView.setText(null);
        // An average above the maximum counts as invalid and is shown as -- followed by the speed
        // unit.
        boolean avgValid = avs <= mxs;
        this.timeText.setText(String.format(Locale.ENGLISH, "%02d:%02d.%02d", min, sec, centi)); // 计时文本
        // Distance keeps two decimals and speeds are rounded to whole numbers; each value is
        // followed by the unit name from lxSetUpWds.
        this.dstValue.setText(String.format(Locale.ENGLISH, "%.2f%s", lxSetUpWds.convertDistance(context, dsten), lxSetUpWds.getDistanceUnit()));
        this.mxsValue.setText(String.format(Locale.ENGLISH, "%.0f%s", lxSetUpWds.convertSpeed(context, mxs), lxSetUpWds.getSpeedUnit()));
        this.avsValue.setText((avgValid ? String.format(Locale.ENGLISH, "%.0f", lxSetUpWds.convertSpeed(context, avs)) : "--")+lxSetUpWds.getSpeedUnit());
        this.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        this.setVisibility(GONE);
    }
}
