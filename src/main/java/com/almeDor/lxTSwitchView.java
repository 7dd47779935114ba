/*
 * Shows a labelled row with an icon at its right end whose image switches between a normal and a
 * selected drawable by a checked flag. The size comes through setLayoutParams and is kept in
 * width/height so later scale changes can lay the row out again. Two kinds of tap reach the
 * listener: a click on the icon reports type 1, and a short touch on the row itself reports type
 * 0. Taps never flip the checked state; only setChecked, toggle and setup change the icon.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

// 文字按钮图片切换
public class lxTSwitchView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxTSwitchView";

    // 变量
    //------------------------------------------------------------------------------------------------------------------

    private Context context = null;

    private TextView label = null;
    private ViewGroup divider = null;
    private ImageView icon = null;
    public Object tag = null;
    public int index = -1;
    /**
     * Shown only through the icon image; the listener is not told when it changes.
     */
    private boolean checked = false;

    /**
     * Resource ids; -1 means none, so the icon stays empty until setup gives real ids.
     */
    private int normalIcon = -1;
    private int selectedIcon = -1;

    // 回调接口
    public ClickListener listener = null;

    private float padTop = 0;
    private float padBottom = 0;
    private float iconScale = 1.0f;
    private float width = 0;
    private float height = 0;


    /**
     * Counts MOVE events in the current touch, capped at 200, to tell a tap from a drag.
     */
    private int pressTicks = 0;


    public static lxTSwitchView create(@NonNull Context context, ViewGroup subView,
                                       String label, int labelColor,
                                       int norImg, int selImg, ClickListener listener) {
        // setup runs before setImgSel, so the icon resources and label are in place before any
        // layout.
        lxTSwitchView view = new lxTSwitchView(context);
        view.setup(norImg, selImg, label, labelColor);
        // The icon is 1.5 times the row height wide: a 40px row gets a 60px icon at its right end.
        view.setImgSel(1.5f);
        view.listener = listener;
        if (subView != null) {
            subView.addView(view);
        }
        return view;
    }

    // 构造函数
    //------------------------------------------------------------------------------------------------------------------
    public lxTSwitchView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxTSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.addView(icon = new ImageView(this.context));
        // The label is added after the icon, so it is drawn above it where they overlap.
        addView(label = new TextView(this.context));
        divider = ViewFactory.createFrameLayout(this.context, this, 0x30FFFFFF);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Only the icon gets a click listener; taps elsewhere on the row are handled in
        // onTouchEvent.
        icon.setOnClickListener(this);
        divider.setVisibility(GONE);
    }

    // 重写方法
    //------------------------------------------------------------------------------------------------------------------
    private void layoutChildren(float width, float height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // For height 40 and iconScale 1.5: icon 60px wide, label padding 8px, label text 14px.
        float iconSize = height * this.iconScale;
        int labelPadding = (int) (height * 0.2f);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.35f);
        // The label fills the whole row, and the icon frame overlaps its right end.
        LxUtil.setFrameLayoutParams(0, 0, width, height, this.label);
        LxUtil.setFrameLayoutParams(width - iconSize, 0, iconSize, height, this.icon);
        LxUtil.setFrameLayoutParams(labelPadding, height - 1, width - 2 * labelPadding, 1, this.divider);
        label.setPadding(labelPadding, 0, labelPadding, 0);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width < 0 || params.height < 0) {
            return;
        }
        layoutChildren(this.width = params.width, this.height = params.height);
    }

    // 创建内容
    //------------------------------------------------------------------------------------------------------------------
    // 获取标题
    public String getLabelText() {
        if (this.label == null) {
            return "";
        }
        return this.label.getText().toString();
    }

    // 设置标题
    public void setLabel(String label, int labelColor) {
        this.label.setText(label);
        this.label.setTextColor(labelColor);
    }

    public void setTextColor(int labelColor) {
        this.label.setTextColor(labelColor);
    }

    public void setText(String txt) {
        this.label.setText(txt);
    }


    // 外部方法
    //------------------------------------------------------------------------------------------------------------------
    // 图标设置
    private void applyIcon(boolean checkState) {
        // Ids of 0 or below clear the image, so an unset resource shows nothing.
        int iconRes = checkState ? selectedIcon : normalIcon;
        if (iconRes > 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setImageResource(0);
        }
    }

    public void setup(int normalIcon, int selectedIcon, String label, int labelColor) {
        if (this.icon == null || this.label == null) {
            return;
        }
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.label.setTextColor(labelColor);
        this.label.setText(label);
        // Re-applies the current checked state so the icon uses the new resources at once.
        this.setChecked(this.checked);
    }

    // 设置分隔线显示
    public void setDividerVisible(boolean show) {
        this.divider.setVisibility(show ? VISIBLE : GONE);
    }

    // 选择
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.applyIcon(checked);
    }

    public boolean isChecked() {
        return this.checked;
    }

    // 内容上下的空间
    public void setPadding(float top, float bottom) {
        this.padTop = top;
        this.padBottom = bottom;
        this.layoutChildren(this.width, this.height);
    }

    // 图片相对的大小
    public void setImgSel(float img) {
        this.iconScale = img;
        this.layoutChildren(this.width, this.height);
    }

    // 切换
    public boolean toggle() {
        // Flips the state and icon without calling the listener.
        this.setChecked(!this.checked);
        return this.checked;
    }

    //------------------------------------------------------------------------------------------------------------------

    // 重写委托
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Type 1 marks an icon click, as opposed to type 0 for a tap on the row.
        if (v == icon) {
            if (listener != null) {
                listener.onAction(this, 1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs the default handling but ignores its result.
        super.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new press starts the count from zero.
                pressTicks = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressTicks < 200) {
                    pressTicks++;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fewer than 18 moves counts as a tap: 5 moves report onAction(this, 0), 30 moves
                // report nothing; ACTION_CANCEL reports nothing.
                if (pressTicks < 18) {
                    if (listener != null) {
                        listener.onAction(this, 0);
                    }
                }
                break;
        }
        // Always true, so the row keeps getting MOVE and UP events for the rest of the gesture.
        return true;
    }
    //------------------------------------------------------------------------------------------------------------------


    // 回调接口
    //------------------------------------------------------------------------------------------------------------------
    // 点击事件
    public interface ClickListener {
        // 点击操作
        void onAction(lxTSwitchView item, int type);
    }
    //------------------------------------------------------------------------------------------------------------------
}
