/*
 * Lays out a row with a title across its width and lxHTextBtn buttons placed in equal thirds from
 * the second third onward, plus an optional thin divider along the bottom. Buttons are kept in an
 * ordered list, and layoutChildren recomputes their frames from the width and height stored by
 * setLayoutParams whenever a button, padding or image scale changes. A button click comes back
 * through onClick2, which goes to setSelItem(lxHTextBtn) to mark it chosen and call
 * selectListener. setSelItem(int) marks the chosen button by index without calling the listener.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

// 带数组的按钮图片切换
public class lxTBtnAryView extends FrameLayout implements lxHTextBtn.HTextBtnListener {
    private static final String TAG = "lxTBtnAryView";

    // 变量
    //------------------------------------------------------------------------------------------------------------------

    private Context context = null;

    private TextView titleView = null;
    private ViewGroup divider = null;
    /**
     * Insertion order sets each button's slot in the row.
     */
    private final List<lxHTextBtn> buttons = new ArrayList<>();
    public Object tag = null;
    public int selectedIndex = -1;
    public SelectionListener selectListener = null;

    /**
     * Title text size as a fraction of row height: 0.3 gives 18px text on a 60px row.
     */
    private float textScale = 0.3f;
    private float btnScale = 1.0f;
    private float padTop = 0;
    private float padBottom = 0;
    private float imgSel = 0.6f;
    /**
     * Last size from setLayoutParams; while still 0, layoutChildren returns early and buttons stay
     * unplaced.
     */
    private float width = 0;
    private float height = 0;

    private lxHTextBtn selectedBtn = null;


    // 构造函数
    //------------------------------------------------------------------------------------------------------------------
    public lxTBtnAryView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxTBtnAryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxTBtnAryView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.addView(titleView = new TextView(this.context));
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The divider is a translucent white strip, hidden until setDividerVisible(true).
        divider = ViewFactory.createFrameLayout(this.context, this, 0x30FFFFFF);
        divider.setVisibility(GONE);
    }

    // 重写方法
    //------------------------------------------------------------------------------------------------------------------
    private void layoutChildren(float width, float height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // For width 900, height 60 and btnScale 1: buttons are 60px high, padding is 15px, title
        // text 18px, and each button is 300px wide.
        float btnHeight = height * btnScale;
        int padding = (int) (height * 0.25f);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textScale * height);
        LxUtil.setFrameLayoutParams(0, 0, width, height, titleView);
        LxUtil.setFrameLayoutParams(padding, height - 1, width - 2 * padding, 1, divider);
        titleView.setPadding(padding, 0, padding, 0);
        // The title spans the row, but buttons start one third in: the first at 300, the second at
        // 600, and a third would start at 900, the right edge.
        float btnWidth = width / 3;
        float left = btnWidth;
        for (lxHTextBtn btn : buttons) {
            LxUtil.setFrameLayoutParams(left, (height - btnHeight) / 2, btnWidth, btnHeight, btn);
            left += btnWidth;
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are skipped, so the stored width and height keep their
        // earlier values.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        // The size is stored before layout so later addButton and setter calls can reuse it.
        layoutChildren(this.width = params.width, this.height = params.height);
    }

    // 创建内容
    //------------------------------------------------------------------------------------------------------------------
    // 获取标题
    public String getTitle() {
        if (this.titleView == null) {
            return "";
        }
        return this.titleView.getText().toString();
    }

    // 设置标题
    public void setTitle(String title, int titleColor) {
        if (this.titleView == null) {
            return;
        }
        this.titleView.setTextColor(titleColor);
        this.titleView.setText(title);
    }

    // 添加按钮
    public void addButton(String title, int index, Object obj,
                          int norImg, int selImg, int titleNorColor, int titleSelColor, boolean textLeft) {
        lxHTextBtn btn = new lxHTextBtn(this.context);
        btn.setTexts(norImg, selImg, title, titleNorColor, titleSelColor, textLeft);
        this.addView(btn);
        // index is the caller's value, not the list position; setSelItem(int) matches on it.
        btn.index = index;
        btn.data = obj;
        this.buttons.add(btn);
        btn.listener = this;
        // Places the new button at once if the size is already known.
        this.layoutChildren(this.width, this.height);
    }

    // 外部方法
    //------------------------------------------------------------------------------------------------------------------
    // 设置分隔线显示
    public void setDividerVisible(boolean show) {
        this.divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setText(String txt) {
        this.titleView.setText(txt);
    }

    // 内容上下的空间
    public void setPadding(float top, float bottom) {
        this.padTop = top;
        this.padBottom = bottom;
        this.layoutChildren(this.width, this.height);
    }

    // 按钮相对的大小
    public void setBtnHScl(float btnScale) {
        // Only stored; it takes effect on the next layoutChildren call, e.g. from setLayoutParams.
        this.btnScale = btnScale;
    }

    /**
     * Marks the chosen state without calling selectListener. Duplicate indexes are all marked, and
     * the last one becomes selectedBtn. An index that matches nothing clears every button and
     * selectedBtn.
     */
    public void setSelItem(int index) {
        selectedBtn = null;
        for (lxHTextBtn btn : this.buttons) {
            btn.setChosen(btn.index == index);
            if (btn.isChosen()) {
                selectedBtn = btn;
            }
        }
    }

    public void setSelItem(lxHTextBtn item) {
        // Picking the current button again returns early with no callback; passing null when
        // something is chosen clears all buttons and calls the listener with null.
        if (selectedBtn == item) {
            return;
        }
        selectedBtn = item;
        for (lxHTextBtn btn : this.buttons) {
            btn.setChosen(btn == item);
        }
        // The listener runs after every button's chosen state is updated, so it sees the final
        // state.
        if (selectListener != null) {
            selectListener.onSelect(this, item);
        }
    }

    // 文字的相对大小
    public void setTscl(float tscl) {
        this.textScale = tscl;
    }

    // 图片占按钮的的大小
    public void setImgSel(float img) {
        this.imgSel = img;
        this.layoutChildren(this.width, this.height);
    }

    //------------------------------------------------------------------------------------------------------------------

    // 重写委托
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick2(lxHTextBtn btn) {
        // Each button's click goes through setSelItem, so the listener only fires when the
        // selection changes.
        this.setSelItem(btn);
    }
    //------------------------------------------------------------------------------------------------------------------


    // 回调接口
    //------------------------------------------------------------------------------------------------------------------
    // 选择按钮
    public interface SelectionListener {
        void onSelect(lxTBtnAryView view, lxHTextBtn btn);
    }

    //------------------------------------------------------------------------------------------------------------------
}
