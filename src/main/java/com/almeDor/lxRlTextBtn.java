/*
 * A row-style text item that lays a label and a value over each other in the same frame, with a
 * thin divider along the bottom. setLayoutParams records the fixed pixel size, and layoutContent
 * derives text size, paddings and the divider frame from it. The value's left padding is the
 * label's measured text width plus half the height, which keeps the two texts from overlapping.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import unnamed.ViewFactory;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxRlTextBtn extends FrameLayout {
    private static final String TAG_NAME = "lxRlTextBtn";

    private Context context = null;

    private TextView valueView = null;                         // Value
    private TextView labelView = null;                         // Label
    private FrameLayout divider = null;                        // 下分隔线


    /**
     * Caller-owned fields; nothing in the view reads them.
     */
    public     Object tag = null;                           // 自定义标签
    public     int    position = -1;                        // 位置指针

    /**
     * Text size as a fraction of the height; setTscl changes it, and it takes effect at the next
     * layoutContent.
     */
    private float textScale = 0.33f;
    /**
     * Zero until setLayoutParams gets non-negative sizes, and layoutContent does nothing while
     * either is zero.
     */
    private float width = 0, height = 0;                     // The View Size.
    private float valuePadding = 0.25f;

    // 1. Init UI
    public lxRlTextBtn(@NonNull Context cntx) {
        super(cntx);
        init(cntx);
    }

    private void init(Context context) {

        this.context = context;
        valueView = ViewFactory.createColorTextView(context, this, null, 0x80333333, 1, null);
        labelView = ViewFactory.createColorTextView(this.context, this, null, 0xFF333333, -1, null);
        divider = ViewFactory.createFrameLayout(this.context, this, 0x30333333);

        valueView.setSingleLine(false);
        valueView.setSingleLine(false);
    }

    private void layoutContent(float width, float height) {

        if (width <= 0 || height <= 0) return;

        // 1. Set Content Size.
        LxUtil.setFrameLayoutParams(0, 0, width, height, valueView);
        LxUtil.setFrameLayoutParams(0, 0, width, height, labelView);

        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textScale);

        int pd = (int) (height * 0.25f);
        labelView.setPadding(pd, 0, 0, 0);
        // For height 120 and a label measured at 200 px, the label gets 30 px left padding and the
        // value 260 px left and 30 px right padding. The divider then sits at y 119, starting at x
        // 30 and 60 px narrower than the row.
        int valuePd = (int) (height / 2f + LxUtil.measureTextWidth(labelView));
        valueView.setPadding(valuePd, 0, (int) (height * valuePadding), 0);
        LxUtil.setFrameLayoutParams(pd, height - 1, width - pd * 2, 1, divider);
    }

    public lxRlTextBtn(@NonNull Context cntx, @Nullable AttributeSet attrs) {
        super(cntx, attrs);
        init(cntx);
    }

    public lxRlTextBtn(@NonNull Context cntx, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(cntx, attrs, defStyleAttr);
        init(cntx);
    }


    // 2. Setup value
    public void setColors(int ltColor, int tvColor, int dvColor) {
        labelView.setTextColor(ltColor);
        valueView.setTextColor(tvColor);
        divider.setBackgroundColor(dvColor);
    }

    ///  param name : the label text.
    ///  param value: the value text.
    public void setTexts(String name, String value) {
        // Lays out again because a new label changes the value's left padding; setText and
        // setValue do not.
        labelView.setText(name);
        valueView.setText(value);
        layoutContent(width, height);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setTscl(float scl) {
        textScale = scl;
    }

    public void setText(String text) {
        labelView.setText(text);
    }

    public void setValue(CharSequence vl) {
        valueView.setText(vl);
    }

    public void setValueRPdScl(float pdscl) {
        valuePadding = pdscl;
        layoutContent(width, height);
    }


    // processLayoutSize
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);

        // WRAP_CONTENT and MATCH_PARENT are negative, so only explicit pixel sizes are recorded
        // and applied.
        if (lp.width >= 0 && lp.height >= 0) {
            width = lp.width;
            height = lp.height;
            layoutContent(width, height);
        }
    }

}
