/*
 * A text field built from an inflated layout: an EditText with a clear icon, plus an eye icon and
 * thin separator for passwords. setType picks the keyboard input type and which icons show.
 * setLayoutParams computes every child's pixel position from the given size, then calls setType
 * again so the right padding matches the icon size. One click listener clears the text or flips
 * password visibility, and the hint is kept in a field while the text is read back, so a re-layout
 * keeps both.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mjx.hyper4wd.R;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxInputView extends FrameLayout {
    /**
     * PASW shows an eye icon that toggles visibility; PASWVIS shows the text plainly with no
     * toggle.
     */
    public enum InputType {TEXT, EMAIL/*邮箱*/, NUMBER/*数字*/, PHONE, PASW/*密码*/, PASWVIS }
    private static final String TAG = "lxInputView";
    public class Size {
        public float width = 0F, height = 0F;
        public void set(float w, float h) {
            this.width = w;
            this.height = h;
        }
        public Size(float w, float h) {
            this.width = w;
            this.height = h;
        }
        public Size() { }
    }
    public boolean pwdVisible = false;
    private Context context = null;
    private View root = null;
    private EditText editView = null;
    private ImageView pwdIcon = null, clearIcon = null;
    private View line = null;
    private InputType type = InputType.TEXT;
    private float basePad = 0f;
    private Size size = null;
    /**
     * Both icons share this listener and are told apart by view id; the eye only reacts for PASW,
     * the only type that shows it.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.lgInputViewCroImg:
                    if(editView==null)return;
                    // Empties the EditText; the text field keeps its value.
                    editView.setText("");
                    break;
                case R.id.lgInputViewPwdImg:
                    if(editView==null)return;
                    switch (type){
                        case PASW:setPwdEditState(!pwdVisible);break;
                    }
                    break;
            }
        }
    };

    public lxInputView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxInputView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Inflates into this view and finds the children by id; the extras start hidden until setType
     * chooses what shows.
     */
    private void init(Context c) {
        context = c;
        root = LayoutInflater.from(context).inflate(R.layout.lg_input_view,this,true);
        editView = root.findViewById(R.id.lgInputViewEdit);
        pwdIcon = root.findViewById(R.id.lgInputViewPwdImg);
        clearIcon = root.findViewById(R.id.lgInputViewCroImg);
        line = root.findViewById(R.id.lgInputViewLine);

        pwdIcon.setVisibility(GONE);pwdIcon.setClickable(true);pwdIcon.setOnClickListener(clickListener);
        clearIcon.setVisibility(GONE);clearIcon.setClickable(true);clearIcon.setOnClickListener(clickListener);
        line.setVisibility(GONE);
    }

    /**
     * Places v by top-left margin and explicit size, since every child sits in the same
     * FrameLayout.
     */
    private static void layoutView(float x, float y, float w, float h, View v) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
        params.setMargins((int) x, (int) y, 0, 0);
        v.setLayoutParams(params);
    }

    /**
     * Switches between the hidden and visible password variants and swaps the eye icon; pwdVisible
     * records the state for the next toggle.
     */
    private void setPwdEditState(boolean vis) {
        pwdVisible = vis;
        if (vis) {
            editView.setInputType(android.text.InputType.TYPE_CLASS_TEXT|android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdIcon.setBackgroundResource(R.mipmap.set_eye_open);
        } else {
            editView.setInputType(android.text.InputType.TYPE_CLASS_TEXT|android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdIcon.setBackgroundResource(R.mipmap.set_eye_close);
        }
    }

    /**
     * The cached text is emptied too.
     */
    public void clear() {
        if (editView != null) {
            editView.setText("");text = "";
        }
    }

    public void setColors(int textColor, int hintColor) {
        editView.setTextColor(textColor);editView.setHintTextColor(hintColor);
    }

    private String text = "",hint = "";
    /**
     * Right padding is one basePad for the clear icon alone and two for PASW, where the eye sits
     * beside it; basePad is 0 until the first sized setLayoutParams. Null text or hint shows as
     * empty. Each type but PASW shows only the clear icon; PASW adds eye and separator and starts
     * hidden.
     */
    public void setType(InputType t, String initText, String hintText) {
        type = t;text = initText;hint = hintText;
        editView.setText(text == null ? "" : text);
        editView.setHint(hint == null ? "" : hint);
        editView.setPadding(10, 0,
                (int)((type==InputType.PASW?2:1)*basePad),
                0);
        if (type == InputType.TEXT) {
            editView.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            clearIcon.setBackgroundResource(R.mipmap.set_cross);
            clearIcon.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            pwdIcon.setVisibility(View.GONE);
        }else if (type == InputType.EMAIL) {
            editView.setInputType(android.text.InputType.TYPE_CLASS_TEXT|android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            clearIcon.setBackgroundResource(R.mipmap.set_cross);
            clearIcon.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            pwdIcon.setVisibility(View.GONE);
        }else if (type == InputType.NUMBER) {
            editView.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            clearIcon.setBackgroundResource(R.mipmap.set_cross);
            clearIcon.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            pwdIcon.setVisibility(View.GONE);
        }else if (type == InputType.PHONE) {
            editView.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
            clearIcon.setBackgroundResource(R.mipmap.set_cross);
            clearIcon.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            pwdIcon.setVisibility(View.GONE);
        }else if(type == InputType.PASWVIS){
            editView.setInputType(android.text.InputType.TYPE_CLASS_TEXT|android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            clearIcon.setBackgroundResource(R.mipmap.set_cross);
            clearIcon.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            pwdIcon.setVisibility(View.GONE);
        }else if (type == InputType.PASW) {
            line.setVisibility(View.VISIBLE);
            pwdIcon.setVisibility(View.VISIBLE);
            clearIcon.setVisibility(View.VISIBLE);
            setPwdEditState(false);
        }
    }

    public EditText getEditView() {
        return editView;
    }
    /**
     * Reads live from the EditText, so it reflects typing, unlike the text field set by setText or
     * setType.
     */
    public String getText() {
        return editView != null ? editView.getText().toString() : "";
    }

    public void setHint(String hint) {
        this.hint = hint;
        if(editView!=null)editView.setHint(hint);
    }

    public void setIptBackgroundColor(int backUpColor) {
        editView.setBackgroundColor(backUpColor);
    }

    /**
     * With a 300 × 50 size and f = 0.1: lH = 40, lW = 290, basePad = 40, and the field sits at (5,
     * 5). The clear icon goes at x = 295 - 40 = 255, flush with the field's right end, the eye at
     * 215, the 2 px separator at x = 254, y = 13, 24 high; text is 16 px. Negative sizes skip all
     * of this.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);
        if(lp.width<0||lp.height<0)return;
        if(size==null)size = new Size(lp.width,lp.height);else size.set(lp.width,lp.height);
        if (size.width < 0 || size.height < 0) return;
        if (root == null) return;

        float sh = size.height, sw = size.width, lW, lH, f = 0.1f;
        lH = sh - sh * f * 2;lW = sw - sh * f * 2;basePad = lH;
        float lX = (sw - lW) / 2f, lY = (sh - lH) / 2f;
        layoutView(lX, lY, lW, lH, editView);
        lX += lW;
        layoutView(lX - lH, lY, lH, lH, clearIcon);
        lX -= 2 * lH;
        layoutView(lX, lY, lH, lH, pwdIcon);
        // separator sits just left of the clear icon
        lX += lH - 1;lY = (sh - lH * .6f) / 2f;
        layoutView(lX, lY, 2F, lH * .6f, line);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lH * .4f);
        // Re-applied so the padding uses the new basePad, keeping the text in the edit view.
        setType(type,getText(),hint);
    }

    /**
     * Updates the text field and the EditText; unlike setType it leaves input type and icons
     * alone.
     */
    public void setText(String text) {
        this.text = text;
        if(this.editView!=null)editView.setText(text);
    }
}
