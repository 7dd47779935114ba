/*
 * Modal text-entry dialog drawn over a dimmed backdrop that covers the whole view, holding a
 * title, a lxInputView, and a cancel/confirm button pair split by dividers. show stores the result
 * listener, resets the button labels, fills the title and input, and makes the view visible; hide
 * sets it GONE and dismisses the soft keyboard. Confirm hands the current text to the listener
 * without hiding, and cancel only hides without calling the listener. Children are positioned only
 * when setLayoutParams receives exact pixel sizes.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxIptWindows extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxIptWindows";
    private OnResultListener callback = null;
    private Context context = null;
    private FrameLayout dialogView = null;
    private TextView titleView = null;
    private lxInputView inputView = null;
    private FrameLayout topDivider = null;
    private FrameLayout bottomDivider = null;
    private Button cancelButton = null;
    private Button confirmButton = null;
    private boolean visible = false;
    
    /* 确认输入后回调。*/
    public interface OnResultListener {
        /* 返回输入的文本。*/
        void onResult(lxIptWindows view, String result);
    }
    
    /* 创建一个按钮。*/
    private Button createButton(
        @NonNull Context ctx, String text, int gy, FrameLayout subv) {
        final Button button = new Button(ctx);
        subv.addView(button);
        button.setGravity((gy < 0) ? (Gravity.START | Gravity.CENTER_VERTICAL)
            : (gy > 0) ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
        button.setText(text);
        button.setAllCaps(false);
        LxUtil.setTextColorState(ctx, button, Color.BLACK, 0xFF_63_C8_E6);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        return button;
    }
    
    /* 创建输入框。*/
    private lxInputView createInputView(@NonNull Context ctx, FrameLayout subv) {
        final lxInputView view = new lxInputView(ctx);
        subv.addView(view);
        return view;
    }
    
    /* 初始化子控件并隐藏。 */
    private void initViews(@NonNull Context context) {
        this.context = context;
        this.setBackgroundColor(0x80_00_00_00);
        dialogView = ViewFactory.createFrameLayout(this.context, this, Color.WHITE);
        titleView = ViewFactory.createColorTextView(this.context, dialogView, null, Color.BLACK, Color.TRANSPARENT, null);
        
        inputView = createInputView(this.context, dialogView);
        topDivider = ViewFactory.createFrameLayout(this.context, dialogView, 0x40_33_33_33);
        bottomDivider = ViewFactory.createFrameLayout(this.context, dialogView, 0x40_33_33_33);
        
        cancelButton = createButton(this.context, context.getString(R.string.promitview_cancel), 0, dialogView);
        confirmButton = createButton(this.context, context.getString(R.string.promitview_determine), 0, dialogView);
        // Clickable so that touches on the backdrop outside the dialog are consumed instead of
        // reaching views underneath.
        this.setClickable(true);
        // The dialog starts hidden. hide uses inputView, so this call must come after
        // createInputView.
        hide();
    }
    
    /* 返回当前状态是否可见。*/
    public boolean isVisible() { return visible; }
    
    /* 隐藏。 */
    public void hide() {
        visible = false;
        this.setVisibility(GONE);
        LxUtil.hideSoftInput(context, inputView.getEditView());
    }
    
    /* 构造函数。 */
    public lxIptWindows(@NonNull Context context) { super(context); initViews(context); }
    
    /* 显示输入框。*/
    public void show(String title, lxInputView.InputType type, String text, String hint, OnResultListener callback) {
        this.callback = callback;
        visible = true;
        // Labels are reloaded from resources on every show, replacing any text set on the buttons
        // since the last show.
        cancelButton.setText(R.string.promitview_cancel);
        confirmButton.setText(R.string.promitview_determine);
        titleView.setText(title);
        inputView.setType(type, text, hint);
        this.setVisibility(VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        if(v == confirmButton) {
            if(callback != null) {
                // The listener runs with the dialog still visible and must call hide itself to
                // close it.
                callback.onResult(this, inputView.getText());
            }
        } else if(v == cancelButton) {
            hide();
        }
    }
    
    @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative MATCH_PARENT or WRAP_CONTENT sizes leave the children unplaced.
        if((params.width < 0) || (params.height < 0)) { return; }
        final float w = params.width, h = params.height;
        // Example for a 1000x600 area: dlgw 420, dlgh 252, titleh 75.6, butth 68.04, inputh
        // 108.36, inputw 336.
        final float dlgw = Math.min(w, h) * 0.7f;
        final float dlgh = dlgw * 0.6f;
        final float titleh = dlgh * 0.3f;
        final float butth = dlgh * 0.27f;
        final float inputh = dlgh - titleh - butth;
        final float inputw = dlgw * 0.8f;
        final float inputy = titleh * 1.0f;
        // The dialog is centered horizontally and lifted by one title height: x=(1000-420)/2=290
        // and y=(600-252)/2-75.6=98.4.
        LxUtil.setFrameLayoutParams((w - dlgw) / 2.0f, ((h - dlgh) / 2) - titleh, dlgw, dlgh, dialogView);
        LxUtil.setFrameLayoutParams(0, 0, dlgw, titleh, titleView);
        // The input is titleh high and 80% of the dialog width, centered in the gap between the
        // title and the buttons: x=42 and y=(108.36-75.6)/2+75.6=91.98.
        LxUtil.setFrameLayoutParams((dlgw - inputw) / 2, (inputh - titleh) / 2
            + inputy, inputw, titleh, inputView);
        // The button row starts at titleh+inputh, which is 183.96 in the example. The top divider
        // spans the row, and the bottom divider is a one-pixel vertical line at the midpoint, with
        // cancel on the left half and confirm on the right.
        LxUtil.setFrameLayoutParams(0, titleh + inputh, dlgw, 1, topDivider);
        LxUtil.setFrameLayoutParams(dlgw / 2.0f, titleh + inputh, 1, butth, bottomDivider);
        LxUtil.setFrameLayoutParams(0, titleh + inputh, dlgw / 2.0f, butth, cancelButton);
        LxUtil.setFrameLayoutParams(dlgw / 2.0f, titleh + inputh, dlgw / 2.0f, butth, confirmButton);
        // Font sizes are 0.35 of the title height, which is 26.46px in the example.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleh * 0.35f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleh * 0.35f);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleh * 0.35f);
        LxUtil.setRoundRectBackground(Color.WHITE, 0, 0, dlgh * 0.07f, dialogView);
    }
    
    /* 构造函数。 */
    public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }
    
    public lxIptWindows(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }
}
