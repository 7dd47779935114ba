/*
 * Tab-style text button with a label filling the view and a rounded indicator bar under the text
 * that shows only while selected. setColors and setTextAndColors store a normal and a selected
 * color, and setSel swaps them for the label's text states and toggles the bar. Layout uses the
 * last exact size stored by setLayoutParams, and setSel reruns it so the bar width follows the
 * current text. While disabled the view is dimmed, its click listener is detached but remembered,
 * and setSel is ignored.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxLineBtn extends FrameLayout {
    private static final String TAG = "lxVTextBtn";
    private Context context = null;
    private TextView label = null;
    private FrameLayout ind = null;
    public Object tag = null;
    public int index = -1;
    private int normalColor = 0, selectedColor = 0;
    public boolean enabled = true;
    private OnClickListener clickListener = null;
    private boolean selected = false;
    /**
     * Last exact size from setLayoutParams. Both stay zero until then, which makes layoutContent
     * return without doing anything.
     */
    private float viewWidth  = 0, viewHeight = 0;
    
    /* 设置初始状态。 */
    private void init(Context cntx) {
        this.context = cntx;
        label = ViewFactory.createColorTextView(cntx, this, null, Color.BLACK, Color.TRANSPARENT, null);
        ind = ViewFactory.createFrameLayout(this.context, this, Color.BLACK);
        label.setBackgroundColor(Color.TRANSPARENT);
        label.setPadding(0, 0, 0, 0);
        setSel(selected);
    }
    
    /* 布局文本和底部指示条。 */
    private void layoutContent(final float width, final float height) {
        if(width <= 0 || height <= 0) { return; }
        // The bar is as wide as the measured text plus 20% of the height, capped at 90% of the
        // width, and 5% of the height thick at the bottom. For 200x50 with 100px of text it is 110
        // wide at x=45, y=47.5, and 2.5 high.
        final float labelWidth = LxUtil.measureTextWidth(label) + height * 0.2f;
        final float inddHeight = height * 0.05f;
        final float inddWidth = Math.min(labelWidth, width * 0.9f);
        final float inddX = (width - inddWidth) / 2;
        final float inddY = height - inddHeight;
        LxUtil.setFrameLayoutParams(0, 0, width, height, label);
        LxUtil.setFrameLayoutParams(inddX, inddY, inddWidth, inddHeight, ind);
        // The bar is painted in the selected color with a radius of half its height, which gives
        // it rounded ends.
        LxUtil.setRoundRectBackground(this.selectedColor, 0, 0, inddHeight / 2.0f, this.ind);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
    }
    
    /* 设置颜色。 */
    public void setColors(int normal, int selcet) {
        this.normalColor = normal;
        this.selectedColor = selcet;
        setSel(selected);
    }
    
    /* 构造函数。 */
    public lxLineBtn(@NonNull Context cntx) { super(cntx); init(cntx); }
    
    public lxLineBtn(@NonNull Context cntx, @Nullable AttributeSet attrs) {
        super(cntx, attrs); init(cntx);
    }
    
    public lxLineBtn(@NonNull Context cntx, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(cntx, attrs, defStyleAttr); init(cntx);
    }
    
    /* 设置颜色和文本。*/
    public void setTextAndColors(String text, int normal, int selcet) {
        this.normalColor = normal;
        this.selectedColor = selcet;
        setText(text);
        setSel(selected);
    }
    
    /* 返回当前是否已经选定。 */
    public boolean isSel() { return selected; }
    
    /* 设置控件是否可用。 */
    public void setIsEnable(boolean able) {
        this.enabled = able;
        // Disabled buttons are drawn at 30% opacity.
        this.setAlpha(this.enabled ? 1.0f : 0.3f);
        if(this.enabled) {
            setSel(selected);
        } else {
            // setSel returns early while disabled, so the text color is set directly here from the
            // kept selection state.
            label.setTextColor(selected ? selectedColor : normalColor);
        }
        // The remembered listener is reattached on enable, and passing null detaches it while
        // disabled.
        super.setOnClickListener(this.enabled ? clickListener : null);
    }
    
    /* 当布局参数改变时。 */
    @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width >= 0 && params.height >= 0) {
            this.viewWidth = params.width;
            this.viewHeight = params.height;
            layoutContent(this.viewWidth, this.viewHeight);
        }
    }
    
    @Override public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // Kept so that setIsEnable can restore it after the button has been disabled.
        clickListener = listener;
    }
    
    /* 设置选中状态。 */
    public void setSel(boolean sel) {
        // Selection is frozen while disabled; calls made then are dropped, not deferred.
        if(!enabled) { return; }
        this.selected = sel;
        int fore = sel ? selectedColor : normalColor;
        // The other color of the pair becomes the second argument, so the normal and selected
        // colors swap roles when the selection changes.
        int back = sel ? normalColor : selectedColor;
        LxUtil.setTextColorState(this.context, this.label, fore, back);
        this.ind.setVisibility(this.selected ? View.VISIBLE : View.GONE);
        // Layout is rerun so the bar width matches the text. Before the first exact size this does
        // nothing.
        this.layoutContent(viewWidth, viewHeight);
    }
    
    /* 设置文本。*/
    public void setText(String text) { this.label.setText(text); }
}
