package com.zenvirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeDor.lxVTextBtn;
import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

/**
 * Stopwatch help window: the stopwatch tab of lxHelpWds on its own under a title bar. Four button
 * pictures with labels, then one block for each time mode (a grey pill, a one-line description and
 * a tip), and a red footnote.
 */
public class lxWatchHelpWds extends lxBasicWds {
    private static final String TAG8 = "lxWatchHelpWds";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static final int[] BUTTON_IMAGES = {R.mipmap.help_watch_start, R.mipmap.help_watch_reset, R.mipmap.help_watch_pause, R.mipmap.help_watch_count};
    private static final int[] BUTTON_TEXTS  = {R.string.wds_WatchStartTxt, R.string.wds_WatchResetTxt, R.string.wds_WatchPauseTxt, R.string.wds_WatchRecordTxt};
    private static final int[] MODE_TEXTS    = {R.string.wds_SetWatchManual, R.string.wds_SetWatchSemiAuto, R.string.wds_SetWatchFullAuto};
    private static final int[] MODEL_TEXTS   = {R.string.wds_WatchHelpManualModel, R.string.wds_WatchHelpSemiModel, R.string.wds_WatchHelpFullyModel};

    private final lxVTextBtn[] buttons     = new lxVTextBtn[4];
    private final TextView[]   modeTexts   = new TextView[3];
    private final TextView[]   modelLabels = new TextView[3];
    private final TextView[]   tipTexts    = new TextView[3];
    private TextView           mpaTipText  = null;

    private float              imageSize   = 0;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public lxWatchHelpWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxWatchHelpWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxWatchHelpWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = ViewFactory.createVTextBtn(context, bodyLayer, BUTTON_IMAGES[i], BUTTON_IMAGES[i], null, 0xFF939598, 0xFF939598, null);
        }
        for (int i = 0; i < modeTexts.length; i++) {
            modeTexts[i]   = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.WHITE, 0, null);
            modelLabels[i] = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.BLACK, Color.WHITE, null);
            tipTexts[i]    = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.BLACK, Color.WHITE, null);
            tipTexts[i].setGravity(Gravity.START | Gravity.TOP);
        }
        mpaTipText = ViewFactory.createColorTextView(this.context, bodyLayer, null, 0xFFE60012, 0, null);
    }

    @Override
    public void    hide() {
        this.setVisibility(GONE);
    }

    // Each "*N" in the text is replaced by the N-th picture, scaled to imageSize from the layout.
    private void   setImageTipText(TextView tv, int tvRes, int... iconRes) {
        String text = context.getString(tvRes);
        Spannable spannable = new SpannableStringBuilder(text);
        for (int idx = iconRes.length; idx > 0; idx--) {
            int index = text.indexOf("*" + idx);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes[idx - 1]);
            ScaledImageSpan span = new ScaledImageSpan(ScaledImageSpan.scaleBitmap(bitmap, (int) imageSize));
            spannable.setSpan(span, index, index + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tv.setText(spannable);
    }

    /**
     * Texts are set on every show, so they follow the current language.
     */
    public void    show(Callback callback) {
        this.callback = callback;
        titleView.setText(context.getString(R.string.wds_SetWatchtxt));

        for (int i = 0; i < buttons.length; i++) buttons[i].setText(context.getString(BUTTON_TEXTS[i]));
        for (int i = 0; i < modeTexts.length; i++) {
            modeTexts[i].setText(MODE_TEXTS[i]);
            modelLabels[i].setText(MODEL_TEXTS[i]);
        }
        setImageTipText(tipTexts[0], R.string.wds_WatchHelpManualTip, R.mipmap.help_watch_start, R.mipmap.help_watch_pause);
        setImageTipText(tipTexts[1], R.string.wds_WatchHelpSemiTip, R.mipmap.help_watch_pause);
        tipTexts[2].setText(R.string.wds_WatchHelpFullyTip);
        mpaTipText.setText(R.string.wds_WatchHelpMpaTip);

        this.setVisibility(VISIBLE);
    }

    @Override
    public void    setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        float width  = params.width;
        float height = params.height;

        if (width < 0 || height < 0) return;

        // Sized like the help window: for a 1000 px tall parent wdsHeight 800, wdsWidth 1040,
        // titleHeight 80 and bodyHeight 720.
        float    wdsHeight = 0.8f * height;
        float    wdsWidth  = 1.3f * wdsHeight;

        float    titleHeight = wdsHeight * 0.1f;
        float    buttonSize  = titleHeight * 1.2f;

        float    bodyHeight = wdsHeight - titleHeight;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.45f);

        ViewFactory.setViewFrame((width - wdsWidth) / 2f, (height - wdsHeight) / 2f, wdsWidth, wdsHeight, container);
        ViewFactory.setViewFrame(0, 0, wdsWidth, titleHeight, innerLayer);
        ViewFactory.setViewFrame(titleHeight, 0, wdsWidth - 2.0f * titleHeight, titleHeight, titleView);
        ViewFactory.setViewFrame(wdsWidth - buttonSize, 0, buttonSize, titleHeight, closeButton);

        ViewFactory.setViewFrame(0, titleHeight, wdsWidth, bodyHeight, bodyLayer);

        float radius = titleHeight * 0.5f;
        LxUtil.setRoundRectBackgroundCorners(Integer.MIN_VALUE, 0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(backgroundColor, 0, 0, radius, container);

        // The column of the stopwatch tab: 2.4 spans of buttons, three mode blocks of 1.2 + 2.5
        // spans and a 1.4 span footnote in 15.5 spans.
        int   padding     = (int)(0.25f * titleHeight);
        float span        = (bodyHeight - padding * 3) / 15.5f;
        float rowHeight   = span * 1.2f;
        float tipHeight   = span * 2.5f;
        float pillHeight  = rowHeight * 0.9f;
        float operHeight  = span * 2.4f;
        float operWidth   = operHeight * 1.2f;
        float pillWidth   = span * 4.2f;
        float labelWidth  = (wdsWidth - padding * 4) - pillWidth;

        imageSize = rowHeight * 2.2f;

        float left = (wdsWidth - operWidth * buttons.length) / 2;
        for (int i = 0; i < buttons.length; i++) {
            ViewFactory.setViewFrame(left + operWidth * i, padding, operWidth, operHeight, buttons[i]);
        }

        left = padding * 2f;
        float y = padding * 2f + operHeight;
        for (int i = 0; i < modeTexts.length; i++) {
            ViewFactory.setViewFrame(left, y + (rowHeight - pillHeight) / 2, pillWidth, pillHeight, modeTexts[i]);
            ViewFactory.setViewFrame(left + pillWidth, y, labelWidth, rowHeight, modelLabels[i]);
            y += rowHeight;
            ViewFactory.setViewFrame(left, y, pillWidth + labelWidth, tipHeight, tipTexts[i]);
            y += tipHeight;

            LxUtil.setRoundRectBackground(0xFF626262, 0, 0, pillHeight * 0.5f, modeTexts[i]);
            modeTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, pillHeight * 0.6f);
            modelLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.55f);
            tipTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.55f);
            modelLabels[i].setPadding((int)(rowHeight * 0.3f), 0, 0, 0);
        }
        ViewFactory.setViewFrame(left, y, pillWidth + labelWidth, span * 1.4f, mpaTipText);
        mpaTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.4f);
    }
}
