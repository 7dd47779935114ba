/*
 * Builds a compound button from a left image, a text label and a right image, all sized from the
 * height given through setLayoutParams. The label shows caller text in the brighter selected color
 * or, when that text is null or empty, the default text in the dimmer normal color. The label dims
 * only when a press starts horizontally over it. Any press that lifts after fewer than 8 move
 * events reports a click to the listener.
 */
package com.almeDor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

public class lxCountryBtn1 extends FrameLayout{
    private static final String tag="lxCountryBtn";

    public interface CountryBtnListener{
        void onClick3(lxCountryBtn1 v);
    };
    public CountryBtnListener listener=null;

    private Context context=null;
    private ImageView leftImage=null;
    private TextView  label=null;
    private ImageView  rightImage=null;

    private String defText=null;

    /**
     * Cached from the last setLayoutParams with non-negative sizes; both stay 0 until then, which
     * makes layoutChildren return without doing anything.
     */
    private float    width=0f, height=0f;
    private int norTextColor=0x80ffffff;
    private int selTextColor=0xffffffff;

    private boolean  touchInside=false;
    private int moveCount=0;



    public lxCountryBtn1(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxCountryBtn1(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxCountryBtn1(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(@NonNull Context context){
        this.context = context;
        leftImage  =ViewFactory.createFittedImageView(context, this, 0, true);
        label      =ViewFactory.createColorTextView(this.context, this, null, norTextColor, 0xffffffff,null);
        rightImage =ViewFactory.createFittedImageView(this.context, this, 0,true);
    }

    /**
     * With h=100 and w=400 the left image gets x 0..110, the label gets x 110..300 and y 10..90
     * with 20 px side padding and 32 px text, and the right image gets the last 100 px square. The
     * guard reads the cached fields, not the arguments.
     */
    private void layoutChildren(float w, float h){
        if( width<=0 || height<=0)
            return;

        float label_left_regin=h*1.1f;
        float label_right_regin=w-h;
        float label_y=h*0.1f;
        int margin=(int)(0.2f*h);
        float text_size=(h-2*label_y)*0.4f;

        ViewFactory.setViewFrame(0f, 0f, label_left_regin, h, leftImage);

        float label_with=label_right_regin-label_left_regin;
        ViewFactory.setViewFrame(label_left_regin, label_y, label_with, h-2*label_y, label);
        ViewFactory.setViewFrame(w-h, 0, h, h, rightImage);
        label.setPadding(margin, 0, margin, 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
    }

    private void setTextState(boolean ishi){
        label.setTextColor(ishi?selTextColor:norTextColor);
    }

    public void setup(int leftImg, String text, int rightImg){
        this.setImg(leftImg);
        this.setRimg(rightImg);
        defText=text;
        this.setText(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x=event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                float xl=label.getLeft();
                float xr=xl+label.getWidth();
                // Only the x coordinate is tested, so a press above or below the label still
                // counts as inside.
                touchInside=(x>=xl && x<=xr);
                moveCount=0;
                if(touchInside)
                    label.setAlpha(0.3f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Capped at 200 so long drags cannot overflow; any value from 8 up already cancels
                // the click.
                if(moveCount<200)
                    moveCount++;
                break;
            case MotionEvent.ACTION_UP:
                // The listener fires even when the press began outside the label; touchInside only
                // controls the dimming.
                if(moveCount<8) {
                    if (listener != null)
                        listener.onClick3(this);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Both UP and CANCEL reach this line, so the label alpha is restored after every
                // completed or cancelled press.
                label.setAlpha(1f);
                break;
        }

        // Consumes every event so this view keeps receiving the rest of the gesture.
        return true;
    }


    public void setDefTxtRid(int defTxtRid){
        // Only stores the string; the label keeps showing the old default until the next setText
        // with empty text.
        defText=context.getString(defTxtRid);
    }

    public void setGy(int gy){
        // Negative aligns to the start, positive to the end, and zero centers; the text stays
        // vertically centered in every case.
        label.setGravity(Gravity.CENTER_VERTICAL | ((gy<0)?Gravity.START:((gy>0)?Gravity.END:Gravity.CENTER_HORIZONTAL)));
    }

    public void setImg(int rid){
        leftImage.setImageResource(rid);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp){
        super.setLayoutParams(lp);
        float w=lp.width;
        float h=lp.height;
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes trigger a
        // layout.
        if( w<0 || h<0)
            return;
        layoutChildren(width=w, height=h);
    }

    public void setRimg(int rid){
        rightImage.setImageResource(rid);
    }

    public void setText(String text){
        // Both null and "" select the default text and the normal color.
        boolean isUseDef=TextUtils.isEmpty(text);
        label.setText(isUseDef?defText:text);
        setTextState(!isUseDef);
    }

    public void setUnderline(boolean en){
        label.getPaint().setUnderlineText(en);
        label.getPaint().setAntiAlias(true);

    }

}
