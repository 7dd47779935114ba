/*
 * Turns horizontal finger drags into a value kept between min and max, treating the view width as
 * the whole min-to-max range, and reports each step with a phase code to a listener. A touch down
 * records the start x and the current width. Each move turns the finger delta into a value change.
 * Up and other actions only change the phase.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mjx.hyper4wd.R;

public class lgTouchView extends FrameLayout {
    public OnValueChangeListener listener = null;
    public boolean enabled = true;
    /**
     * Phase of the last event: 1 down, 2 move, 3 up, 0 for any other action. The listener is
     * called only for nonzero phases, so a cancel is not reported.
     */
    public int state = 0;
    public float max = 1;
    public float min = 0;
    public float value = 0;
    public interface OnValueChangeListener {
        void onValueChanged(float v, int st);
    }
    private float width = 0;
    private float height = 0;
    private FrameLayout touchLayout = null;
    private float lastX = 0;
    public lgTouchView(Context context, AttributeSet as) {
        super(context, as);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View mainView = layoutInflater.inflate(R.layout.view_touch, this, true);
        touchLayout = mainView.findViewById(R.id.View_TouchLayout);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A disabled view still consumes the gesture, but value and state stay unchanged and
        // nothing is reported.
        if(!enabled) return true;
        float x = event.getX();
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            state = 1;
            lastX = x;
            width = getWidth();
            break;
        case MotionEvent.ACTION_MOVE:
            state = 2;
            // Example with min 0, max 1, value 0.5, width 200 and the finger moved 20 px right:
            // 0.5 / 1 * 200 = 100, plus 20 gives 120, and 120 / 200 * 1 gives 0.6.
            float w1 = value - min, w2 = max - min;
            // map the value to a pixel position, move it by the finger delta, map back
            value = min + (w1 / w2 * width + (x - lastX)) / width * w2;
            if(value < min) value = min;
            else if(value > max) value = max;
            lastX = x;
            break;
        case MotionEvent.ACTION_UP:
            state = 3;
            break;
        default:
            state = 0;
            break;
        }
        if(listener != null && state > 0) listener.onValueChanged(value, state);
        return true;
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes are kept here;
        // a touch down takes the laid-out width that the move mapping divides by.
        if(params.width >= 0 && params.height >= 0) {
            width = params.width;
            height = params.height;
        }
    }
}
