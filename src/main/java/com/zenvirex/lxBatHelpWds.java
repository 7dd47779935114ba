/*
 * Battery help panel built on lxBasicWds. Its body holds a usage text with two inline icons above
 * a centered tip text. show stores the callback, fills the title, tip and usage texts and makes
 * the panel visible, while hide only sets it GONE. setLayoutParams redoes the whole frame with a
 * larger panel than the base and also computes iconSize, which setUsageText reads. As a result,
 * the icons are only sized when layout has run before show.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

public class lxBatHelpWds extends lxBasicWds implements View.OnClickListener {
    private static final String TAG = "lxBatHelpWds";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private TextView usageView = null;
    private TextView tipView   = null;

    private float    iconSize = 0;

    private float    contentWidth = 0;
    private float    contentHeight = 0;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public lxBatHelpWds(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public lxBatHelpWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public lxBatHelpWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Runs after the base initViews, so bodyLayer already exists when both text views are added to
     * it.
     */
    private void initViews(@NonNull Context context) {
        usageView = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.BLACK, NO_FLAG, null);
        tipView   = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.BLACK, NO_FLAG, null);

        tipView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void    hide() {
        this.setVisibility(GONE);
    }

    // "*1" and "*2" are replaced by the battery and car icons.
    public void    setUsageText() {
        // "*1" is always at index 0, and "*2" follows the first label and a blank line. For
        // example, labels "A" and "B" give "*1 A\n\n*2 B" with "*2" at index 6.
        String s = String.format(Locale.ENGLISH, "*1 %s\n\n*2 %s",
                context.getString(R.string.wds_BatteryUseTms),
                context.getString(R.string.wds_CarUseTms));

        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        int start1 = s.indexOf("*1");
        int start2 = s.indexOf("*2");

        Bitmap btm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_bat_use_help);
        // Until setLayoutParams has run with explicit sizes, iconSize is 0.
        ScaledImageSpan span1 = new ScaledImageSpan(ScaledImageSpan.scaleBitmap(btm, (int)iconSize));
        ssb.setSpan(span1, start1, start1 + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        btm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_bat_car_help);
        ScaledImageSpan span2 = new ScaledImageSpan(ScaledImageSpan.scaleBitmap(btm, (int)iconSize));
        ssb.setSpan(span2, start2, start2 + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        usageView.setText(ssb);
    }

    public void    show(Callback callback) {
        this.callback = callback;

        ////////////////////////////////////////////////////////////////////////////////////////////
        titleView.setText(context.getString(R.string.wds_BatteryHelpTitle));
        tipView.setText(context.getString(R.string.wds_BatteryHelpTip));

        // The usage text is rebuilt on each show, so its icons take the iconSize from the latest
        // layout.
        setUsageText();

        ////////////////////////////////////////////////////////////////////////////////////////////
        this.setVisibility(VISIBLE);
    }

    @Override
    public void    setLayoutParams(ViewGroup.LayoutParams params) {
        // The base layout runs first. Every frame, text size and background it set is set again
        // below, so these values are the ones that stay.
        super.setLayoutParams(params);

        float width  = params.width;
        float height = params.height;

        if (width < 0 || height < 0) return;

        // There is no 420 px cap here. A 1000 px tall view gives wdsHeight 700, wdsWidth 910,
        // titleHeight 70, buttonSize 84 and bodyHeight 630.
        float    wdsHeight = 0.7f * height;
        float    wdsWidth  = 1.3f * wdsHeight;

        float    titleHeight = wdsHeight * 0.1f;
        float    buttonSize  = titleHeight * 1.2f;

        float    bodyHeight = wdsHeight - titleHeight;

        this.contentWidth  = wdsWidth;
        this.contentHeight = bodyHeight;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.45f);

        ViewFactory.setViewFrame((width - wdsWidth) / 2f, (height - wdsHeight) / 2f, wdsWidth, wdsHeight, container);
        ViewFactory.setViewFrame(0, 0, wdsWidth, titleHeight, innerLayer);
        ViewFactory.setViewFrame(titleHeight, 0, wdsWidth - 2.0f * titleHeight, titleHeight, titleView);
        ViewFactory.setViewFrame(wdsWidth - buttonSize, 0, buttonSize, titleHeight, closeButton);

        ViewFactory.setViewFrame(0, titleHeight, wdsWidth, bodyHeight, bodyLayer);

        float radius = titleHeight * 0.5f;
        LxUtil.setRoundRectBackgroundCorners(Integer.MIN_VALUE, 0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(backgroundColor, 0, 0, radius, container);

        // The value is truncated to int first. titleHeight 70 gives textHeight 21, so each item is
        // (630 - 42) / 2 = 294 high and iconSize is 147.
        float    textHeight = (int)(titleHeight * 0.3f);
        float    itemH = ((bodyHeight - 2 * textHeight) / 2.0f);
        float    itemY = textHeight;

        iconSize = 0.5f * itemH;

        // The usage text is sized by radius, half the title height: 35 px in the example, against
        // 28 px for the tip.
        usageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, radius);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.4f);

        // Both views are inset by textHeight on each side. The usage text starts textHeight below
        // the title strip and the tip sits directly under it, ending textHeight above the body's
        // bottom (21 + 294 + 294 = 609 of 630).
        ViewFactory.setViewFrame(textHeight, itemY, wdsWidth - 2.0f * textHeight, itemH, usageView);
        ViewFactory.setViewFrame(textHeight, itemY + itemH, wdsWidth - 2.0f * textHeight, itemH, tipView);
    }
}
