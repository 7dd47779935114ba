/*
 * Shows a large value line above a smaller caption line, each a dark-grey TextView made through
 * ViewFactory. setLayoutParams splits the given pixel height 75/25 between the two lines and sizes
 * text and padding from those parts. setValueAndUnit writes value plus unit into the top line and
 * shrinks the unit to 30% of the text size. setText fills the caption line.
 */
package com.almeDor;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

// 数值显示控件
public class lxShowNbView extends FrameLayout {
    private static final String TAG = "lxVTextBtn";

    private Context context = null;
    private TextView valueView = null;
    private TextView captionView = null;

    //region 系统方法
    //----------------------------------------------------------------------------------------------
    public lxShowNbView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxShowNbView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        float width = params.width;
        float height = params.height;
        // Non-positive sizes, which include MATCH_PARENT and WRAP_CONTENT, leave the children
        // unlaid.
        if (width <= 0 || height <= 0) {
            return;
        }

        // For height 80 the value line is 60px with 42px text, the caption 20px with 14px text,
        // and both get 6px side padding.
        float valueHeight = height * 0.75f;
        float captionHeight = height - valueHeight;
        ViewFactory.setViewFrame(0, 0, width, valueHeight, this.valueView);
        ViewFactory.setViewFrame(0, valueHeight, width, captionHeight, this.captionView);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueHeight * 0.7f);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionHeight * 0.7f);
        int padding = (int) (captionHeight / 3.0f);
        valueView.setPadding(padding, 0, padding, 0);
        captionView.setPadding(padding, 0, padding, 0);
    }

    private void init(Context context) {
        this.context = context;
        this.valueView = ViewFactory.createColorTextView(this.context, this, null, 0xFF333333, 0, null);
        this.captionView = ViewFactory.createColorTextView(this.context, this, null, 0xFF333333, 0, null);
    }
    //----------------------------------------------------------------------------------------------
    //endregion

    /** 设置数值和单位 */
    public void setValueAndUnit(String vl, String unit) {
        // Null and empty inputs are both turned into "", so the concatenation below never shows
        // "null".
        if (TextUtils.isEmpty(vl)) {
            vl = "";
        }
        if (TextUtils.isEmpty(unit)) {
            unit = "";
        }
        String txt = vl + unit;
        this.valueView.setText(txt);
        // The span is only built when there is a unit; a bare value keeps the plain text set just
        // above.
        if (!TextUtils.isEmpty(txt) && !TextUtils.isEmpty(unit)) {
            int vlLength = txt.length();
            // indexOf takes the first match: for vl "12" and unit "km" the text is "12km", start 2
            // and end 4, so "km" is drawn at 0.3 of the size.
            int start = txt.indexOf(unit);
            int end = start + unit.length();
            // Guards the span range before setSpan; start != end rules out an empty span.
            if (start <= vlLength && end <= vlLength && start != end) {
                SpannableStringBuilder spannable = new SpannableStringBuilder(txt);
                spannable.setSpan(new RelativeSizeSpan(0.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.valueView.setText(spannable);
            }
        }
    }

    /**
     * Writes the caption line, not the value line.
     */
    public void setText(String txt) {
        this.captionView.setText(txt);
    }

}
