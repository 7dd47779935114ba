/*
 * Builds a single-row input field with an optional icon at the left, a lxInputView filling the
 * rest, and a one-pixel divider along the bottom. init adds the three children once, and the
 * setters pass their values on to lxInputView. setLayoutParams places the children in pixels from
 * the given size. It reads the icon's visibility only when it runs, so hiding or showing the icon
 * in show does not change the input's width until layout params are set again.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxIptView extends FrameLayout {
    private static final String TAG = "lxIptView";
    private Context context = null;
    private ImageView imageView = null;
    private lxInputView inputView = null;
    private FrameLayout divider = null;
    
    /* 初始化子控件。 */
    private void init(@NonNull Context context) {
        this.context = context;
        
        // Child order sets drawing order, so the divider, added last, draws over the other two.
        this.addView(imageView = new ImageView(this.context));
        this.addView(inputView = new lxInputView(this.context));
        this.addView(divider = new FrameLayout(this.context));
        
        divider.setBackgroundColor(0x76_00_00_00);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
    }
    
    /* 重置输入框为初始状态。 */
    public void reset() { inputView.clear(); }
    
    /* 设置图标和输入框内容。*/
    public void show(int imgRid, lxInputView.InputType type, String text, String hint) {
        imageView.setImageResource(imgRid);
        inputView.setType(type, text, hint);
        // A resource id of zero means no icon, so the ImageView is set to GONE.
        imageView.setVisibility(imgRid == 0 ? GONE : VISIBLE);
    }
    
    /* 设置文本和提示。 */
    public void setTextAndHint(String text, String hint) {
        inputView.setText(text);
        inputView.setHint(hint);
    }
    
    /* 设置文本和提示颜色。 */
    public void setColors(int tcolor, int hcolor) { inputView.setColors(tcolor, hcolor); }
    
    /* 获取输入框文本。*/
    public String getText() { return inputView.getText(); }
    
    /* 设置输入框提示文本。 */
    public void setHint(String text) { inputView.setHint(text); }
    
    /* 设置输入框背景色。 */
    public void setIptBackgroundColor(int color) {
        inputView.setIptBackgroundColor(color);
    }
    
    /* 布局内容的区域。 */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so for them the params are stored
        // but no child is placed; only exact pixel sizes are laid out.
        if((params.width < 0) || (params.height < 0)) { return; }
        final float w = params.width, h = params.height;
        // The icon slot is 1.1 times the height when shown. For 500x100 the icon is 110 wide, the
        // input starts at x=110 and is 390 wide, and the divider sits at y=99, 500 wide and 1
        // high.
        final float useWidth = imageView.getVisibility() == VISIBLE ? h * 1.1f : 0;
        final float inputWidth = w - useWidth;
        LxUtil.setFrameLayoutParams(0, 0, useWidth, h, imageView);
        LxUtil.setFrameLayoutParams(useWidth, 0, inputWidth, h, inputView);
        LxUtil.setFrameLayoutParams(0, h - 1, w, 1, divider);
    }
    
    /* 构造函数。 */
    public lxIptView(@NonNull Context context) { super(context); init(context); }
    
    public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); init(context);
    }
    
    public lxIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); init(context);
    }
    
    /* 设置文本。*/
    public void setText(String back) { inputView.setText(back); }
}
