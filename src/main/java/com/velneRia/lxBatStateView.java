/*
 * A single-row status strip: a left icon, a multi-line title, a value text and an optional right
 * icon, with a thin divider along the bottom. layoutChildren derives every size from the row
 * height; it runs when setLayoutParams gives explicit pixel sizes and when the padding or image
 * ratio setters are called. Clicks on the row report part 0 and clicks on the right icon report
 * part 1 through OnPartClickListener. create builds a preconfigured instance and can attach it to
 * a parent.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeDor.lxImg;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import unnamed.ViewFactory;

public class lxBatStateView extends FrameLayout implements View.OnClickListener{

    private static final String TAG = "lxBatStateView";
    private Context context = null;
    private ImageView icon = null;
    private TextView titleText = null;
    private TextView valueText = null;
    private lxImg rightIcon = null;
    private ViewGroup divider = null;

    /**
     * Title and value font sizes as fractions of the row height. Changing them through setTscl or
     * setVlTscl takes effect only at the next layoutChildren call.
     */
    private float titleScale = 0.3f;
    private float valueScale = 0.3f;
    private float buttonHeightScale = 1f;
    /**
     * Recomputed on every layout as half of height times buttonHeightScale.
     */
    private float halfButtonHeight = 0;//按钮高度的一半

    /**
     * Kept so that refreshTitle can reload the title from its string resource later.
     */
    @StringRes
    private int titleRes = 0;

    //自定义一些变量，方便统一管理
    public Object tag = null;
    public int index = -1;

    public OnPartClickListener listener = null;

    /**
     * 代码中创建视图的构造方法
     */
    public lxBatStateView(@NonNull Context cntx)
    {
        super(cntx);
        init(cntx);
    }

    /**
     * 在xml中布局中，此方法一定会执行
     */
    public lxBatStateView(@NonNull Context cntx, @Nullable AttributeSet attrs)
    {
        super(cntx, attrs);
        init(cntx);
    }

    /**
     * 在xml中布局中，此方法不一定执行
     */
    public lxBatStateView(@NonNull Context cntx, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(cntx, attrs, defStyleAttr);
        init(cntx);
    }

    /**
     * 创建一个view实例后，初始化添加必要的子view
     */
    private void init(Context ctx){
        this.context = ctx;

        //添加子view
        icon = ViewFactory.createFittedImageView(context, this, 0, true);
        titleText = ViewFactory.createColorTextView(context, this, null, -1, -1, null);
        valueText = ViewFactory.createColorTextView(context, this, null, -1, 1, null);
        rightIcon = ViewFactory.createImg(context, this, false, 0, 0, this);
        divider = ViewFactory.createFrameLayout(context, this, 0x30ffffff);
        divider.setVisibility(View.GONE);
        titleText.setSingleLine(false);

        // The view is its own click listener; onClick tells the row apart from the right icon.
        setOnClickListener(this);

    }

    /**
     * 一个便捷的创建方法，创建一个电池状态视图，
     */
    public static lxBatStateView create(Context cntx, ViewGroup sbuv, int ir, int tir, int rno, int rso)
    {
        lxBatStateView btv = new lxBatStateView(cntx);
        btv.setContent(ir, tir, rno, rso);
        btv.setDividerVisible(true);
        // These scales are set before any layout params exist, so they apply at the first
        // setLayoutParams call with explicit sizes.
        btv.setTscl(0.25f);
        btv.setBtnHScl(0.42f);

        // With a null parent, attaching the view is left to the caller.
        if(sbuv != null)
            sbuv.addView(btv);

        return btv;
    }

    /**
     * 按照已定好的按钮宽和高重新布局子view，会在一些影响布局的属性发生变化时执行
     */
    private void layoutChildren(float width, float height)
    {
        if(width <= 0 || height <= 0)
            return;

        float rwd = height * buttonHeightScale;
        // The columns are icon (height), title (1.5×height), value and right icon (height). The
        // value column therefore gets width minus 3.5×height and needs width above 3.5×height to
        // have room.
        float ww = width - height*3.5f;

        // Gap of a quarter row height, used for the divider inset and the title's right padding.
        int gp = (int) (height*0.25f);

        halfButtonHeight = rwd / 2;

        // For a 300×40 row: icon at x 0 with width 40, title at x 40 with width 60, value at x 100
        // with width 160, right icon at x 260 with width 40, and a divider from x 10 at y 39 with
        // width 280.
        LxUtil.setFrameLayoutParams(0, 0, height, height, icon);
        LxUtil.setFrameLayoutParams(height, 0, height*1.5f, height, titleText);
        LxUtil.setFrameLayoutParams(width-height-ww, 0, ww, height, valueText);
        LxUtil.setFrameLayoutParams(width - height, 0, height, height, rightIcon);
        LxUtil.setFrameLayoutParams(gp, height-1, width-2*gp, 1, divider);

        // With the create defaults, a 40 px row gets a 10 px title and a 12 px value.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*titleScale);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*valueScale);

        // Keeps the title text clear of the value column.
        titleText.setPadding(0, 0, gp, 0);

    }

    public String getText(){
        return titleText==null ? "" : titleText.getText().toString();
    }

    public void setTitleText(String txt, int color){
        if(titleText == null)
            return;

        titleText.setTextColor(color);
        titleText.setText(txt);
    }

    public void setDividerVisible(boolean b){
        divider.setVisibility(b ? VISIBLE : GONE);
    }

    public void setContent(int ir, int tir, int rno, int rso){
        titleRes = tir;
        icon.setImageResource(ir);
        titleText.setText(tir);
        rightIcon.setImages(rno, rso);
        // The right icon is hidden only when both of its image ids are 0.
        rightIcon.setVisibility( (rno==0&&rso==0) ? GONE : VISIBLE);
    }

    private float topPad = 0, bottomPad = 0;//view边缘的padding
    public void setVerticalPadding(float top, float bottom){
        topPad = top;bottomPad = bottom;
        layoutChildren(width, height);
    }

    public void refreshTitle(){
        titleText.setText(titleRes);
    }

    @Override
    public void onClick(View v) {

        // Part 0 is the whole row and part 1 is the right icon; clicks from other sources are
        // ignored.
        if(v == this)
        {
            if(listener != null)listener.onPartClick(this, 0);
        }
        else if(v == rightIcon)
        {
            if(listener != null)listener.onPartClick(this, 1);
        }

    }

    private float imageRatio = 0.6f;//图形高度占总可用高度的比例

    public void setBtnHScl(float scl){buttonHeightScale=scl;}
    public void setImgSel(float vl){imageRatio = vl;layoutChildren(width, height);}
    public void setTscl(float scl){this.titleScale = scl;}
    public void setVlTscl(float scl){this.valueScale = scl;}

    private float width = 0, height = 0;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        int _width = params.width, _height = params.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so only concrete pixel sizes update the
        // stored size and relayout.
        if(_width >= 0 && _height >= 0)
        {
            width = _width;
            height = _height;
            layoutChildren(width, height);
        }
    }

    public void setText(CharSequence text){
        titleText.setText(text);
    }

    public void setVlText(CharSequence text){
        valueText.setText(text);
    }


    public void setRtextGy(int gy){
        // Negative aligns the value to the start, positive to the end and zero centres it;
        // vertical centring applies in all three cases.
        this.valueText.setGravity(gy<0 ? (Gravity.START | Gravity.CENTER_VERTICAL) : (gy>0 ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER));
    }


    /**
     * 按钮单击事件监听接口
     */
    public interface OnPartClickListener
    {
        void onPartClick(lxBatStateView view, int part);
    }

}
