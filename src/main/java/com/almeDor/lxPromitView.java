/*
 * Shows a modal confirmation panel over its parent with a title, an optional scrolling message and
 * two buttons, and reports the choice or a timeout to a PromitCallback. init builds the view tree
 * once and hides it. setLayoutParams sizes every part from the given width and height. showDialog
 * fills the texts, lets the callback adjust the message view, arms an optional timeout and makes
 * the panel visible. The timeout task and hide() share the showing flag, and hide() removes the
 * pending task so a dismissed panel reports no later timeout.
 */
package com.almeDor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import unnamed.ViewFactory;
import androidx.annotation.NonNull;

public class lxPromitView extends LinearLayout implements View.OnClickListener {
    private static final String TAG_NAME = "lxPromitView";

    public enum  PromitAction {TimOut, No, Ok}

    public interface PromitCallback {
        /**
         * Called inside showDialog before the message's visibility is decided, so text set here
         * keeps the message view shown.
         */
        public void onTipReady(lxPromitView proV, TextView tipV);
        public void onResult  (lxPromitView proV, PromitAction action);
    }


    ///////////////////////////////////////
    private PromitCallback callback = null;
    private int    shadowColor  = 0xFFFFFFFF;
    private int    textColorNormal = 0xFF303030;
    private int    bgColor      = 0x80999999;
    private Handler        handler     = new Handler();
    private Context        context     = null;
    private LinearLayout   rootLayout  = null;
    private TextView       titleView   = null;
    private TextView       tipView     = null;               // 提示消息
    private FrameLayout    buttonArea  = null;               // 按钮区
    private TextView       noButton    = null;               // 不同意按钮
    private TextView       okButton    = null;               // 同意按钮
    private FrameLayout    noBg        = null;
    private FrameLayout    okBg        = null;

    /**
     * True from showDialog until hide(); hide() does nothing while it is false.
     */
    private boolean        showing     = false;
    /**
     * Runs on the handler's thread once the timeout passes; TimOut is reported before hide(), so
     * the panel is still visible while the callback runs.
     */
    private Runnable       timeoutTask = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callback != null)
                                                        callback.onResult(lxPromitView.this, PromitAction.TimOut);
                                                    hide();
                                                }
                                            };


    // [3]. Process Touch Event
    @Override
    public void onClick(View v) {
        // No hides the panel and then reports, but only when a callback is set; Ok reports without
        // calling hide().
        if (v==noButton) {
            if (callback!=null) {
                hide();
                callback.onResult(this, PromitAction.No);
            }
        }
        else if (v==okButton) {
            if (callback!=null) {
                callback.onResult(this, PromitAction.Ok);
            }
        }
    }

    private void init(Context context) {

        this.context    = context;
        // Children join the vertical root in display order: title, message, then the button frame,
        // whose two buttons and two separator frames overlap and are placed by layoutSizes.
        rootLayout      = createLinear(0, true, this);
        titleView       = createText(null, textColorNormal, 0, rootLayout);
        tipView         = createText(null, textColorNormal, 0, rootLayout);
        buttonArea      = createFrame(0, rootLayout);
        noButton        = createText(null, textColorNormal, 0, buttonArea);
        noButton.setOnClickListener(this);
        okButton        = createText(null, textColorNormal, 0, buttonArea);
        okButton.setOnClickListener(this);
        noBg            = createFrame(bgColor, buttonArea);
        okBg            = createFrame(bgColor, buttonArea);

        tipView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setNoButtonColors(textColorNormal, 0xFF999999);
        setOkButtonColors(0xFFDD5555, 0xFF999999);

        // Being clickable, the dim backdrop consumes taps instead of passing them to views
        // beneath; the panel starts hidden.
        this.setClickable(true);
        setBackgroundColor(0x80000000);
        setVisibility(GONE);
        this.setGravity(Gravity.CENTER);
    }

    private FrameLayout createFrame(int bgcolor, ViewGroup subv) {
        FrameLayout frame = new FrameLayout(this.context);
        frame.setBackgroundColor(bgcolor);
        subv.addView(frame);
        return frame;
    }

    private LinearLayout createLinear(int bgcolor, boolean bVlayout, ViewGroup subv) {
        LinearLayout ls = new LinearLayout(this.context);
        ls.setBackgroundColor(bgcolor);
        ls.setOrientation(bVlayout ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        subv.addView(ls);
        return ls;
    }

    private TextView createText(String text, int tcolor, int gy, ViewGroup subv) {
        int gravity = Gravity.CENTER;                      // gy == 0: centered
        if (gy<0)
            gravity = Gravity.START | Gravity.CENTER_VERTICAL; // gy < 0: left aligned
        else if (gy > 0)
            gravity = Gravity.END | Gravity.CENTER_VERTICAL;// gy > 0: right aligned

        TextView tv = new TextView(this.context);
        tv.setBackgroundColor(0);
        tv.setPadding(0, 0, 0, 0);
        tv.setAllCaps(false);
        tv.setSingleLine(false);
        tv.setText(text);
        tv.setTextColor(tcolor);
        tv.setGravity(gravity);
        tv.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        subv.addView(tv);
        return tv;
    }

    private void layoutSizes(float x, float y) {

        // The sizes come straight from the layout params, so MATCH_PARENT or WRAP_CONTENT, being
        // negative, skip sizing entirely.
        if (x<=0f || y<=0f) return;

        // For 1080 x 1920 the panel is 756 wide, rows are min(144, 120) = 120 high, each button
        // 378 wide, corners 30, padding 30 and text 48 px. The message is then 240 to min(600,
        // 1344) = 600 px high.
        float mw = Math.min(x, y) * 0.7f;           // 正方形宽度
        float mh = Math.min(Math.max(x, y) * 0.075f, 120f);           // 行高
        float hw = mw / 2;
        float cornerRadius = mh / 4f;

        // 1. Set Content Size
        tipView.setMinHeight((int)(mh * 2f));
        tipView.setMaxHeight((int) Math.min(5f * mh, (y-mh-mh) * 0.8f));
        ViewFactory.resizeView(mw, -2f, rootLayout);
        ViewFactory.resizeView(mw, mh, titleView);
        ViewFactory.resizeView(mw, -2f, tipView);
        ViewFactory.resizeView(mw, mh, buttonArea);
        ViewFactory.setViewFrame(0, 0, hw, mh, noButton);
        ViewFactory.setViewFrame(hw, 0, hw, mh, okButton);

        // 2. Set Separator Lines
        ViewFactory.setViewFrame(0, 0, mw, 1, noBg);
        ViewFactory.setViewFrame(hw, 0, 1, mh, okBg);

        // 3. Set Padding
        int pdHz = (int) (mh / 4f);
        titleView.setPadding(pdHz, 0, pdHz, 0);
        tipView.setPadding(pdHz, 0, pdHz, pdHz);

        // 4. Set Font Size
        float fontSize = mh * 0.4f;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        LxUtil.setRoundRectBackground(shadowColor, 2, 0x80FFFFFF, cornerRadius, rootLayout);
    }


    // Show / Hide.
    public void hide() {
        if (showing) {
            handler.removeCallbacks(timeoutTask);
            showing = false;
            setVisibility(GONE);
        }
    }

    /**
     * The three show variants differ only in the title color they pass to showDialog.
     */
    public void showDefault(String tt, String msg, String nos, String yes, long tOutMS, PromitCallback callback) {
        showDialog(0xFFDD5555, tt, msg, nos, yes, tOutMS, callback);
    }

    public TextView getTipV() { return tipView; }

    public void setNoButtonColors(int nor, int sel)  { LxUtil.setTextColorState(context, noButton, nor, sel);  }
    public void setOkButtonColors(int nor, int sel)  { LxUtil.setTextColorState(context, okButton, nor, sel);  }

    public void showDialog (int titlecolor, String tt, String msg, String nos, String yes, long tOutMS, PromitCallback cb) {

        // The callback is replaced on every show; removeCallbacks below cancels any timeout left
        // from an earlier show before it could report to the new callback.
        callback = cb;
        titleView.setText(tt);
        titleView.setTextColor(titlecolor);
        tipView.setText(msg);
        noButton.setText(nos);
        okButton.setText(yes);

        handler.removeCallbacks(timeoutTask);
        // Message gravity is reset to centered on every show, undoing setTextGy, before onTipReady
        // may change it again.
        tipView.setGravity(Gravity.CENTER);

        if (cb!=null) {
            cb.onTipReady(this, tipView);
        }
        // A timeout of zero or less leaves the panel up until a button or hide() closes it.
        if (tOutMS>0)
            handler.postDelayed(timeoutTask, tOutMS);

        showing   = true;
        // Drawn above its siblings so the backdrop covers them.
        bringToFront();
        tipView.setVisibility(TextUtils.isEmpty(tipView.getText()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }


    public void showThemed(String tt, String msg, String nos, String yes, long tOutMS, PromitCallback cb) {
        showDialog(textColorNormal, tt, msg, nos, yes, tOutMS, cb);
    }

    public void showAlert(String tt, String msg, String nos, String yes, long tOutMS, PromitCallback cb) {
        showDialog(0xFFFFF000, tt, msg, nos, yes, tOutMS, cb);
    }

    private float lastWidth=0, lastHeight=0;
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);

        float width  = lp.width;
        float height = lp.height;
        lastWidth = width; lastHeight = height;
        layoutSizes(lastWidth, lastHeight);
    }

    /**
     * Affects only the message view, and only until the next showDialog resets it to centered.
     */
    public void setTextGy(int gy) {
        int gravity = Gravity.CENTER;                      // gy == 0: centered
        if (gy<0)
            gravity = Gravity.START | Gravity.CENTER_VERTICAL; // gy < 0: left aligned
        else if (gy > 0)
            gravity = Gravity.END | Gravity.CENTER_VERTICAL;// gy > 0: right aligned
        tipView.setGravity(gravity);
    }


    public lxPromitView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs, int arg) {
        super(context, attrs, arg);
        init(context);
    }
}
