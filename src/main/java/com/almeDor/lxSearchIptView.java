/*
 * Builds a search bar in code from four children stacked in one FrameLayout: a rounded grey
 * backing frame, a search icon button, a single-line text field and a cancel button. The child
 * frames and text sizes are set only when setLayoutParams gets a non-negative width and height, so
 * the bar needs exact pixel layout params to be laid out at all. Text edits, touch-downs on the
 * field and cancel clicks are all reported through the public listener, which may stay null.
 * Cancel clears the text, calls onCancel, then hides the soft keyboard.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** 搜索输入框 */
public class lxSearchIptView extends FrameLayout implements View.OnClickListener, TextWatcher, View.OnTouchListener {
    private static final String TAG = "lxSearchIptView";

    private Context context = null;
    private FrameLayout container = null;
    private Button iconButton = null;
    private EditText editText = null;
    private Button cancelButton = null;

    // 回调接口
    public SearchIptListener listener = null;

    // 构造函数
    //------------------------------------------------------------------------------------------------------------------
    public lxSearchIptView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxSearchIptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    // 初始化
    //------------------------------------------------------------------------------------------------------------------
    private void init(@NonNull Context context) {
        this.context = context;
        this.setBackgroundColor(Color.TRANSPARENT);

        // The container is added first, so it is drawn beneath the icon and field and serves as
        // their shared rounded background.
        this.addView(container = new FrameLayout(this.context));

        this.addView(iconButton = new Button(this.context));
        iconButton.setAllCaps(false);
        iconButton.setBackgroundResource(R.mipmap.searchicon_nor);
        iconButton.setPadding(0, 0, 0, 0);

        this.addView(editText = new EditText(this.context));
        editText.setBackground(null);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(0xFF949494);
        editText.setHint(this.context.getString(R.string.SearchIpt_search));
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The cursor stays hidden until the field gains focus; the focus listener below shows it
        // while focused and hides it again on blur.
        editText.setCursorVisible(false);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setCursorVisible(hasFocus);
            }
        });
        // The view is its own TextWatcher, so every edit, typed or set in code, reaches
        // afterTextChanged.
        editText.addTextChangedListener(this);
        editText.setOnTouchListener(this);

        this.addView(cancelButton = new Button(this.context));
        cancelButton.setAllCaps(false);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(0xFF62C8E5);
        cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
        cancelButton.setOnClickListener(this);

    }

    // 重写方法
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Negative sizes are MATCH_PARENT or WRAP_CONTENT, which give no pixel size to split, so
        // layout is skipped; a size of zero still passes.
        if (params.width < 0 || params.height < 0) {
            return;
        }
        float width = params.width;
        float height = params.height;
        float iconLeft = 0;
        float editLeft = height;
        // The cancel area is the wider of its text plus padding and a fifth of the bar: for width
        // 1000 and height 100 with text measuring 120, max(150, 200) = 200, so the field starts at
        // 100, is 700 wide and the cancel button starts at 800.
        float cancelWidth = Math.max(LxUtil.measureTextWidth(cancelButton) + height * 0.3f, width * 0.2f);
        float editWidth = width - cancelWidth - editLeft;
        float cancelBtnLeft = width - cancelWidth;
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.45f);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.45f);
        // For height 100 this gives 20px of side padding inside the field.
        int padding = (int) (height*0.2f);
        this.editText.setPadding(padding, 0, padding, 0);
        // The backing frame ends where the cancel button begins, so the grey rounded area covers
        // the icon and the field but not the cancel label.
        LxUtil.setFrameLayoutParams(0, 0, cancelBtnLeft, height, this.container);
        LxUtil.setFrameLayoutParams(iconLeft, 0, height, height, this.iconButton);
        LxUtil.setFrameLayoutParams(editLeft, 0, editWidth, height, this.editText);
        LxUtil.setFrameLayoutParams(cancelBtnLeft, 0, cancelWidth, height, this.cancelButton);
        // The corner radius follows the height: 23px for a 100px bar.
        LxUtil.setRoundRectBackground(0xFFDDDDDD, 0, 0, height*0.23f, this.container);
    }

    // EditText文本监听器回调方法
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reports the full current text after every change, including the empty string produced when
     * cancel clears the field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onSearchTextChanged(this, s.toString());
        }
    }

    // 其他方法
    //------------------------------------------------------------------------------------------------------------------
    // 更新界面文本
    public void updateTexts() {
        // Reloads the hint and cancel label from string resources; the cancel width is not
        // recomputed until setLayoutParams runs again.
        this.editText.setHint(this.context.getString(R.string.SearchIpt_search));
        this.cancelButton.setText(this.context.getString(R.string.SearchIpt_cancelbtn));
    }

    // 响应点击事件
    @Override
    public void onClick(View v) {
        if (v == this.cancelButton) {
            // Clearing the text fires afterTextChanged first, so the listener gets
            // onSearchTextChanged with an empty string before onCancel.
            this.editText.setText(null);
            if (listener != null) {
                listener.onCancel(this);
            }
            LxUtil.hideSoftInput(this.context, this.editText);
        }
    }

    // editText触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch-down reports the current, unchanged text, so the listener learns the field was
        // touched even when nothing was typed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onSearchTextChanged(this, this.editText.getText().toString());
            }
        }
        // Returning false leaves the touch to the EditText itself, so focus and cursor placement
        // still happen.
        return false;
    }

    // 回调接口定义
    public interface SearchIptListener {
        // 搜索文本改变
        void onSearchTextChanged(lxSearchIptView view, String text);

        // 取消按钮响应
        void onCancel(lxSearchIptView view);
    }

}
