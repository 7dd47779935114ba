/*
 * Centred pill button holding an icon at its left end and a text, sized from the text and the view
 * height. setLayoutParams with pixel sizes and setText both run layoutContent, which measures the
 * text and keeps the pill between three heights and the width minus three heights. A touch
 * highlights the text when the down lands inside the pill horizontally, and a release after few
 * moves reports a click.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.LxUtil;
import unnamed.ViewFactory;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxCountryBtn extends FrameLayout {
    private static final String TAG = "lxCountryBtn";
    public OnCountryClickListener listener = null;
    private Context context = null;
    private ImageView iconView = null;
    private TextView textView = null;
    private float width = 0, height = 0;
    private int normalColor = 0xff333333;
    private int selectedColor = 0xffaa0000;
    private boolean pressed = false;
    private int moveCount = 0;
    public interface OnCountryClickListener {
        void onCountryClick(lxCountryBtn view);
    }
    public lxCountryBtn(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxCountryBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(@NonNull Context context) {
        this.context = context;
        // Both children come from the factory with this view as parent, and the text starts in
        // normalColor.
        iconView = ViewFactory.createFittedImageView(this.context, this, 0, true);
        textView = ViewFactory.createColorTextView(this.context, this, null, normalColor, 0, null);
    }

    private void layoutContent(float w, float h) {
        // The stored size guards the layout, so setText before any pixel size only sets the text.
        if(width <= 0 || height <= 0) return;
        float wd = h * 0.4f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, wd);
        int padd = (int)(h * 0.2f);
        // Example with h 50, w 600 and text 100 px wide: text size is 20 and padd is 10, so d =
        // 100 + 50 + 20 = 170. That lies inside min 150 and max 450, so the pill starts at x 215.
        float d = LxUtil.measureTextWidth(textView) + h + padd * 2;
        float min = 3 * h, max = w - min;   // 控制宽度范围
        if(d > max) d = max;
        else if(d < min) d = min;
        float y = 0, left = (w - d) / 2; // 居中
        ViewFactory.setViewFrame(left, y, d, h, textView);
        // The icon is a square over the left end of the pill, so the text is padded by h plus padd
        // to clear it.
        ViewFactory.setViewFrame(left, y, h ,h, iconView);
        textView.setPadding((int)(padd + h),0, padd, 0);
        // A corner radius of half the height rounds the pill ends.
        LxUtil.setRoundRectBackground(0, 1, 0x80333333, h / 2, textView);
    }

    private void setTextState(boolean hig) {
        textView.setTextColor(hig ? selectedColor : normalColor);
    }

    public void setContent(int rid, String text) {
        setImg(rid);
        setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x0, x1, x2;
        x0 = event.getX();
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            x1 = textView.getLeft();
            x2 = x1 + textView.getWidth();
            // Only the horizontal extent is checked, since the pill spans the full height.
            pressed = x0 >= x1 && x0 <= x2;
            moveCount = 0;
            if(pressed) setTextState(true);
            break;
        case MotionEvent.ACTION_MOVE:
            if(moveCount < 200) ++moveCount;
            break;
        case MotionEvent.ACTION_UP:
            // The click is reported on any up after fewer than 8 moves, whether or not the down
            // was in the pill. There is no break, so the highlight is also cleared in the next
            // case.
            if(moveCount < 8 && listener != null) listener.onCountryClick(this);
        case MotionEvent.ACTION_CANCEL:
            setTextState(false);
            break;
        }
        return true;
    }
    public void setGy(int gy) {
        // A negative value gives start, a positive one end and zero centre.
        textView.setGravity(gy < 0 ? Gravity.START | Gravity.CENTER_VERTICAL :
                            gy > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }
    public void setImg(int rid) {
        iconView.setImageResource(rid);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width >= 0 && params.height >= 0) {
            width = params.width;
            height = params.height;
            layoutContent(this.width, this.height);
        }
    }

    public void setText(String text) {
        textView.setText(text);
        // The pill width follows the text, so the layout is redone.
        layoutContent(width, height);
    }
}
