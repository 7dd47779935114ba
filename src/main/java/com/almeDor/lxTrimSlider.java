/*
 * Runs a trim slider inflated from a layout resource, holding a value clamped to 0–64 and showing
 * it as a signed whole number relative to the midpoint 32 in a label that follows the thumb. A
 * touch-down on the left or right half of the track steps the value by one and calls
 * lxApplication.playFeedback; the listener hears the value only on release or cancel. Thumb and
 * label positions depend on the track and thumb sizes set in setLayoutParams, which then calls
 * setValue to place them.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.lxApplication;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.ViewFactory;

/** 滑动控件，value的取值范围:0-64，中间值32 */
public class lxTrimSlider extends FrameLayout {
    private Context context;

    public static final float MAX_VALUE = 64;

    public static final float MIN_VALUE = 0;


    /**
     * (64 + 0) / 2 = 32, the value shown as "0".
     */
    public float getMidValue() {
        return (MAX_VALUE + MIN_VALUE) / 2;
    }

    private float edgePad = 0;
    private float trackWidth = 1;
    private float trackHeight = 1;
    private float thumbWidth = 1;

    /**
     * Starts at 32, so the label first reads "0".
     */
    private float value = getMidValue();

    private FrameLayout thumb = null;
    private TextView label = null;

    // 是否有效
    public boolean enabled = true;

    // 回调接口
    public ValueListener listener = null;

    public interface ValueListener {
        // 滑动块位置改变
        void onValueChanged(lxTrimSlider slider, float value);
    }

    // 构造函数
    public lxTrimSlider(Context context) {
        super(context);
        init(context);
    }

    public lxTrimSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxTrimSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.lx_car_slider, this, true);
        thumb = view.findViewById(R.id.sliderth_layout);
        label = view.findViewById(R.id.slidertext);
        // The label shows the offset from 32: value 32 shows "0", value 40 shows "8".
        label.setText(String.format(Locale.ENGLISH, "%.0f", (this.value - getMidValue())));
    }

    public void setValue(float d) {
        if (d < MIN_VALUE) {
            d = MIN_VALUE;
        } else if (d > MAX_VALUE) {
            d = MAX_VALUE;
        }
        this.value = d;
        float offsetWidth = this.trackWidth - this.thumbWidth;
        // Maps the value across the padded track: for width 1000 the thumb is about 6.8px and the
        // pad 126.1px, so value 48 gives 48/64 * 741.1 + 126.1 ≈ 682.
        float offsetX = (d - MIN_VALUE) / MAX_VALUE * (offsetWidth - edgePad * 2) + edgePad;
        // The label is as wide as the track is tall and a third as high, its left edge half a
        // track height left of the thumb.
        ViewFactory.setViewFrame(offsetX - trackHeight / 2, 0, trackHeight, trackHeight / 3, this.label);
        ViewFactory.setViewFrame(offsetX, 0, this.thumbWidth, this.trackHeight, this.thumb);

        label.setText(String.format(Locale.ENGLISH, "%.0f", (this.value - getMidValue())));
    }

    // 根据触摸的x坐标计算数值
    private void setValueOffsetX(float x) {
        // Maps a touch x back to a value; with no room for the thumb between the pads it does
        // nothing.
        float offsetWidth = this.trackWidth - this.thumbWidth - edgePad * 2;
        if (offsetWidth <= 0) {
            return;
        }
        //check edge
        if (x < this.thumbWidth / 2 + edgePad) {
            x = this.thumbWidth / 2 + edgePad;
        } else if (x > this.trackWidth - this.thumbWidth / 2 - edgePad) {
            x = this.trackWidth - this.thumbWidth / 2 - edgePad;
        }
        // x is first clamped so the thumb centre stays within the pads: for width 1000, x 500
        // gives (500 - 129.5) / 741.1 * 64 = 32.
        this.value = (x - this.thumbWidth / 2 - edgePad) / offsetWidth * (MAX_VALUE - MIN_VALUE) + MIN_VALUE;
        this.setValue(value);
    }

    public float getSeekPrecent() {
        // Fraction of the range from 0 to 1: value 16 gives 0.25.
        return (this.value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
    }

    public float getValue() {
        return this.value;
    }

    //  -------------------------------覆盖方法---------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled the touch is still consumed by returning true, but nothing changes.
        super.onTouchEvent(event);
        if (!enabled) {
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The side of the track decides the direction: left half steps down, right half
                // steps up, one unit per touch-down, clamped by setValue.
                if (x < this.trackWidth / 2) {
                    this.setValue(this.value - 1);
                } else {
                    this.setValue(this.value + 1);
                }
                // The int cast truncates, so any value from 32 up to below 33 gets the midpoint
                // feedback (2, 0); any other value gets (1, 0).
                if ((int) value==32){
                    lxApplication.playFeedback(2,0);
                }else{
                    lxApplication.playFeedback(1,0);
                }


                break;
            case MotionEvent.ACTION_CANCEL:
            // Release and cancel both report the final value, once per gesture.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onValueChanged(this, this.getValue());
                }
                break;
        }
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        int width = params.width;
        int height = params.height;
        if (width <= 0 || height <= 0) {
            return;
        }

        this.trackHeight = height;
        this.trackWidth = width;
        // The thumb is about 0.68% of the width and each side pad about 12.6%: for width 1000,
        // 6.8px and 126.1px.
        this.thumbWidth = width * 0.00681431f;
        this.edgePad = width * 0.12606473f;
        // Label text is 70% of a third of the height: 21px for a 90px track.
        this.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, trackHeight / 3.0f * 0.7f);

        // Moves the thumb and label to the current value at the new size.
        setValue(this.value);
    }
    //  -------------------------------覆盖方法---------------------------------------
}
