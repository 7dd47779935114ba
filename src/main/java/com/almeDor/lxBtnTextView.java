/*
 * Compound row made of a square toggle button followed by a text label, both created in code.
 * Clicking the button flips the selection and swaps its background between two drawable ids.
 * Clicks on either child go to one listener, which tells them apart by an id. setLayoutParams with
 * explicit pixel sizes positions both children and sizes the text from the row height.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxBtnTextView extends FrameLayout {
    /**
     * The id is 0 for the button and 1 for the text.
     */
    public interface OnItemClickListener {
        void onItemClick(lxBtnTextView view, int id);
    }
    private static final String TAG = "lxBtnTextView";
    private Context context = null;
    private Button button = null;
    private TextView textView = null;
    private boolean selected = false;
    public OnItemClickListener listener = null;
    private int normalBg = 0;
    private int selectedBg = 0;
    private float textSizeScale = 0.4f;
    public lxBtnTextView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxBtnTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(@NonNull Context context) {
        this.context = context;
        button = new Button(this.context);
        addView(button);
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flips before the listener runs, so getSel inside the listener
                // already returns the new state.
                setSel(!selected);
                if(listener != null) listener.onItemClick(lxBtnTextView.this, 0);
            }
        });
        textView = new TextView(this.context);
        addView(textView);
        textView.setTextColor(0xff000000);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onItemClick(lxBtnTextView.this, 1);
            }
        });
    }
    public void setContent(int btnor, int btsel, CharSequence text, int gravity) {
        // Reapplies the current selection so the new backgrounds show at once. Until this runs
        // both ids are 0, and setBackgroundResource(0) clears the button background.
        normalBg = btnor; selectedBg = btsel;
        setSel(selected);
        textView.setText(text);
        textView.setGravity(gravity);
    }
    public boolean getSel() { return selected; }
    public TextView getTextView() { return textView; }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width>=0 && params.height>=0) {
            // Example with w 300 and h 40: l1 is 44, l2 is 2 and l4 is 256. The button is a 40 by
            // 40 square at x 2, and the text starts at x 44 and is 256 wide, with 16 px text and 4
            // px left padding.
            float w = params.width, h = params.height, l1 = h * 1.1f, l2 = (l1 - h) / 2, l4 = w - l1;
            LxUtil.setFrameLayoutParams(l2, 0, h, h, button);
            LxUtil.setFrameLayoutParams(l1, 0, l4, h, textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeScale * h);
            textView.setPadding((int)(h * 0.1f), 0, 0, 0);
        }
    }
    public void setSel(boolean sel) {
        selected = sel;
        button.setBackgroundResource(sel ? selectedBg : normalBg);
    }
    public void setText(String text) {
        textView.setText(text);
    }
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
    public void setTextSizeScl(float vl) {
        // Takes effect only at the next setLayoutParams, where the text size is computed.
        textSizeScale = vl;
    }
}
