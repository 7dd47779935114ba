/*
 * A two-axis touch pad built on FrameLayout: it inflates a layout holding a background, a thumb, a
 * direction pointer and two value labels, and turns finger positions into an X value in [xMin,
 * xMax] and a Y value in [yMin, yMax]. A touch runs from onTouchEvent to layoutThumb, which limits
 * the point to an ellipse inside the track, converts it to values, snaps values near the middle to
 * the center, and then places the thumb, rotates the pointer and rewrites the labels. Sizes come
 * from setLayoutParams, which must receive explicit pixel sizes before touches or setValues draw
 * anything sensible. In hidden mode the pad appears wherever the finger lands and can vanish on
 * release. Listeners get DOWN, MOVE and UP from touches and SET from setValues.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import com.mjx.hyper4wd.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxHraeSlider extends FrameLayout{

    private final String tag = "lgHraeSlider";
    /**
     * Receives a call for each touch phase and for setValues; it is only called when not null.
     */
    public Listener listener = null;

    /**
     * When set, touches are limited to the ellipse inscribed in the track and the values are taken
     * from that limited point.
     */
    public boolean autoClampX = true;
    public boolean centerX = true;
    public boolean centerY = true;
    public boolean enabled = true;
    /**
     * When set, touches still raise listener events but the thumb is not moved or recentered.
     */
    public boolean lockDrag = false;
    public boolean showValues = true;
    /**
     * With hidden also set, the background is hidden whenever no finger is down.
     */
    public boolean upTouchHidden = true;

    public interface Listener {
        void onChange(lxHraeSlider slider, TouchAction action);
    }

    public enum TouchAction {NULL, DOWN, MOVE, UP, SET}
    public String xPrefix = "RUDD";
    public String yPrefix = "LEVE";

    public float xMax = 100f;
    public float xMin = 0f;
    public float yMax = 100f;
    public float yMin = 0f;
    public float pad = 0f;
    /**
     * Fraction of the smaller view side used for the pad's square size, read only in
     * setLayoutParams.
     */
    public float sliderRatio = 0.4f;
    /**
     * Fraction of the pad size removed on each side to get the background and track area.
     */
    public float sliderInset = 0f;

    public static class EdgeLimit
    {
        public boolean top = false;
        public boolean bottom = false;
        public boolean left = false;
        public boolean right = false;

        public EdgeLimit(){}
        public void copyFrom(EdgeLimit e){
            this.top = e.top;
            this.bottom = e.bottom;
            this.left = e.left;
            this.right = e.right;
        }
        public void set(boolean top, boolean bot, boolean left, boolean right) {
            this.top = top;
            this.bottom = bot;
            this.left = left;
            this.right = right;
        }

        public EdgeLimit(boolean top, boolean bot, boolean left, boolean right) {
            this.top = top;
            this.bottom = bot;
            this.left = left;
            this.right = right;
        }
    }
    public static class Margin {

        public float top = 0f;
        public float bottom = 0f;
        public float left = 0f;
        public float right = 0f;

        public Margin() {
        }
        public void set(float top, float bot, float left, float right) {
            this.top = top;
            this.bottom = bot;
            this.left = left;
            this.right = right;
        }
        public void copyFrom(Margin m) {
            this.top = m.top;
            this.bottom = m.bottom;
            this.left = m.left;
            this.right = m.right;
        }
        public Margin(float top, float bot, float left, float right) {
            this.top = top;
            this.bottom = bot;
            this.left = left;
            this.right = right;
        }
    }
    public static class Vector2 {
        public float x = 0f;
        public float y = 0f;
        public Vector2(){};
        public void set(float x, float y){
            this.x = x;
            this.y = y;
        }
        public void copyFrom(Vector2 point2) {
            this.x = point2.x;
            this.y = point2.y;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "w:%-8.2f  h:%-8.2f", x, y);
        }

        public Vector2(float x, float y){
            this.x = x;
            this.y = y;
        }
    }


    /**
     * When true, the pad is positioned at the touch point on each press; when false, a press must
     * land inside the background to count.
     */
    private boolean hidden = true;
    /**
     * Field initializers run in order, so these use the default ranges declared above and start at
     * 50.
     */
    private float valueX = (xMax - xMin) / 2f + xMin;
    private float valueY = (yMax - yMin) / 2f + yMin;
    /**
     * Edges past which a pressed pad center may not move, applied by clampPoint.
     */
    private final EdgeLimit enableBounds = new EdgeLimit(false, false, false, false);
    private final Margin margin = new Margin(0f, 0f, 0f, 0f);
    /**
     * Resting position of the pad as a fraction of the pad width on both axes, measured from the
     * view center.
     */
    private final Vector2 offset = new Vector2(0f, 0f);
    /**
     * Fraction of the range around the middle that snaps to the center value; 0.2 with range
     * 0..100 snaps anything closer than 20 to 50.
     */
    private final Vector2 deadZone = new Vector2(0.2f, 0.2f);
    private final Vector2 viewSize = new Vector2(100f, 100f);
    private final Vector2 sliderSize = new Vector2(100f, 100f);
    private final Vector2 bgSize = new Vector2(100f, 100f);
    private final Vector2 thumbSize = new Vector2(40f, 40f);

    private View rootView = null;
    private FrameLayout bgView = null;
    private FrameLayout sliderView = null;

    private ImageView bgImage = null;
    private ImageView thumbImage = null;
    private ImageView pointView = null;
    private TextView xLabelView = null;
    private TextView yLabelView = null;

    private ImageView debugPx = null;
    private ImageView debugPy = null;
    private ImageView debugPp = null;

    private Vector2 screen = new Vector2();
    public boolean debug = false;
    private float lastDebugX = 0f;
    private float lastDebugY = 0f;



    private Vector2 touchPoint = new Vector2();
    /**
     * Top-left corner of the pad in this view's coordinates; layoutThumb measures touches relative
     * to it.
     */
    private Vector2 thumbOffset = new Vector2();
    private boolean inTouch = false;

    private float scratch = 0;


    public lxHraeSlider(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxHraeSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxHraeSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Projects a point lying outside the ellipse with the given semi-axes back onto its edge.
    private Vector2 clampToEllipse(Vector2 in,Vector2 radius){
        // Worked example: radius (30, 30) and in (40, 30) sit outside, so out.y = 900 / sqrt(900 +
        // 900 * (40/30)^2) = 18 and out.x = 24, which lies on the circle since 24^2 + 18^2 = 900.
        Vector2 out = new Vector2();
        // Distance from the center to each focus of the ellipse, on whichever axis is longer.
        float absDiff = (float)Math.sqrt(Math.abs(Math.pow(radius.x,2)-Math.pow(radius.y,2)));
        out.y = in.y;
        out.x = in.x;
        if(radius.x > radius.y) {
            // A point is outside when its distances to the two foci add up to more than the long
            // diameter.
            if( ((float)Math.sqrt(Math.pow(in.x+absDiff,2)+Math.pow(in.y,2)) +
                    (float)Math.sqrt(Math.pow(in.x-absDiff,2)+Math.pow(in.y,2))  ) > radius.x * 2) {
                if(in.x != 0) {
                    out.x = (float) (
                            ((in.x > 0)?1:-1) *( radius.x * radius.y / Math.sqrt( Math.pow(radius.y, 2) + Math.pow(radius.x, 2) * Math.pow((in.y / in.x), 2) ) ) );
                    // Keeping the same y/x ratio moves the point along the line to the center, so
                    // its direction is kept.
                    out.y = in.y / in.x * out.x;
                } else {
                    // With x at zero the slope is undefined, so only the y value is clamped to the
                    // short radius.
                    if(out.y > radius.y)out.y = radius.y;
                    else if(out.y < -radius.y) out.y = -radius.y;
                }
            }
        } else {
            if( ((float)Math.sqrt(Math.pow(in.x,2)+Math.pow(in.y+absDiff,2)) +
                    (float)Math.sqrt(Math.pow(in.x,2)+Math.pow(in.y-absDiff,2))  ) > radius.y * 2) {
                if(in.y != 0) {
                    out.y = (float) (
                            ((in.y > 0)?1:-1) *( radius.y * radius.x / Math.sqrt( Math.pow(radius.x, 2) + Math.pow(radius.y, 2) * Math.pow((in.x / in.y), 2) ) ) );
                    out.x = in.x / in.y * out.y;
                } else {
                    if(out.x > radius.x)out.x = radius.x;
                    else if(out.x < -radius.x) out.x = -radius.x;
                }
            }
        }
        return out;
    }

    private void init(Context ctx) {
        // The layout is attached to this view, so every lookup below searches its own children.
        rootView = LayoutInflater.from(ctx).inflate(R.layout.lx_hraeslider, this, true);
        bgView = rootView.findViewById(R.id.HraeBgView);
        sliderView = rootView.findViewById(R.id.HraeSlView);
        bgImage = rootView.findViewById(R.id.HraeBgImg);
        thumbImage = rootView.findViewById(R.id.HraeThImg);
        pointView = rootView.findViewById(R.id.HraePtView);
        xLabelView = rootView.findViewById(R.id.HraeXtext);
        yLabelView = rootView.findViewById(R.id.HraeYtext);

        debugPx = rootView.findViewById(R.id.HraexDbugPx);
        debugPy = rootView.findViewById(R.id.HraexDbugPy);
        debugPp = rootView.findViewById(R.id.HraexDbugPp);

        pointView.setVisibility(GONE);
        // Runs after the lookups because it changes bgView's visibility.
        setEnableUpTouchHidden(upTouchHidden);
    }

    private void updateLabels(float x, float y) {
        // For example, showValues with x = 50 gives the label "RUDD[50.0]"; without it only the
        // prefix remains.
        String xv = showValues ? (String.format(Locale.ENGLISH, "[%.1f]", x)) : "";
        String yv = showValues ? (String.format(Locale.ENGLISH, "[%.1f]", y)) : "";
        xLabelView.setText(xPrefix + xv);
        yLabelView.setText(yPrefix + yv);
    }

    /**
     * True when the point lies in one of the margin strips at the edges of the view; a null margin
     * or point counts as inside.
     */
    private boolean isOutOfMargin(Margin m, Vector2 point, Vector2 view) {
        boolean outside = false;
        if (m != null && point != null) {
            if ( (point.y < m.top) || (point.y > (view.y - m.bottom)) ) outside = true;
            if ( (point.x < m.left) || (point.x > (view.x - m.right)) ) outside = true;
        }
        return outside;
    }

    /**
     * Tests against the background's layout bounds in this view, shrunk by the inset on every
     * side; null inputs count as inside.
     */
    private boolean isOutsideView(Vector2 touchXy, View view) {
        boolean outside = false;
        if (!(touchXy == null) && !(view == null)) {
            if (touchXy.y > (view.getBottom() - (sliderSize.y * sliderInset))) outside = true;
            else if (touchXy.y < (view.getTop() + (sliderSize.y * sliderInset))) outside = true;
            else if (touchXy.x < (view.getLeft() + (sliderSize.y * sliderInset))) outside = true;
            else if (touchXy.x > (view.getRight() - (sliderSize.y * sliderInset))) outside = true;
        }
        return outside;
    }

    /**
     * Changes the given point in place and returns it; for a 200 px pad with left limited, x = 50
     * becomes 100 so the pad stays fully in view.
     */
    private Vector2 clampPoint(EdgeLimit enbCnstr, Vector2 point, Vector2 sliderSize, Vector2 view) {
        if (enbCnstr == null || point == null || sliderSize == null || view == null) return point;
        Vector2 center = new Vector2(sliderSize.x / 2f, sliderSize.y / 2f);
        Vector2 maxCenter = new Vector2(view.x - center.x, view.y - center.y);

        if (enbCnstr.left) point.x = (point.x < center.x) ? center.x : point.x;
        if (enbCnstr.top) point.y = (point.y < center.y) ? center.y : point.y;
        if (enbCnstr.right) point.x = (point.x > maxCenter.x) ? maxCenter.x : point.x;
        if (enbCnstr.bottom) point.y = (point.y > maxCenter.y) ? maxCenter.y : point.y;

        return point;
    }

    private float getSliderInsetPx() {
        return sliderSize.x * sliderInset;
    }

    /**
     * Values are clamped first, then turned into a point in the track and passed back through
     * layoutThumb. With autoClampX the corners are pulled onto the ellipse and the dead zone
     * applies, so the stored values can differ from the requested ones.
     */
    private void applyValues(float x, float y, boolean notify) {
        x = (x < xMin) ? xMin : ((x > xMax) ? xMax : x);
        y = (y < yMin) ? yMin : ((y > yMax) ? yMax : y);
        valueX = x;
        valueY = y;

        Vector2 track = new Vector2(bgSize.x - thumbSize.x, bgSize.y - thumbSize.y);
        float sliderInsetPx = getSliderInsetPx();
        // Worked example: range 0..100, background 100 px and thumb 25 px give a 75 px track, so
        // value 50 maps to 50 * 0.75 + 12.5 = 50.
        float xInBg = ((valueX - xMin) / (xMax - xMin)) * track.x + (thumbSize.x / 2f);
        // Y is inverted so that yMax is at the top; valueY 100 maps to 12.5 px from the top.
        float yInBg = ((yMax - yMin - (valueY - yMin)) / (yMax - yMin)) * track.y + (thumbSize.y / 2f);
        // Adding the pad offset and inset turns the background-local point into the view
        // coordinates that layoutThumb expects. With a 100 px pad, values (100, 100) arrive 37.5
        // px right of and above the center, get clamped to about (26.5, 26.5), and come back as
        // valueX near 85.4.
        layoutThumb(xInBg + thumbOffset.x + sliderInsetPx, yInBg + thumbOffset.y + sliderInsetPx, thumbOffset);

        if (notify && listener != null) listener.onChange(this, TouchAction.SET);
    }
    /**
     * Takes a point in view coordinates and the pad's top-left, stores the resulting values, and
     * redraws the pad, thumb, pointer and labels.
     */
    private void layoutThumb(float x, float y, Vector2 off) {
        Vector2 track = new Vector2(bgSize.x - thumbSize.x, bgSize.y - thumbSize.y);
        float sliderInsetPx = getSliderInsetPx();
        float half = thumbSize.x / 2f;

        Vector2 center = new Vector2(off.x + sliderSize.x / 2f, off.y + sliderSize.y / 2f);
        // Y is flipped so that positive means above the center, as clampToEllipse expects.
        Vector2 touchFromCenter = new Vector2(x - center.x, center.y - y);

        if (autoClampX) {
            Vector2 pointInEllipse = clampToEllipse(touchFromCenter, new Vector2(track.x / 2f, track.y / 2f));
            // Converts the clamped point back to coordinates local to the background before
            // mapping it to values.
            float localX = center.x - off.x - sliderInsetPx + pointInEllipse.x;
            float localY = center.y - off.y - sliderInsetPx - pointInEllipse.y;
            valueX = (localX - half) / track.x * (xMax - xMin) + xMin;
            valueY = (yMax - yMin) - (localY - half) / track.y * (yMax - yMin) + yMin;

            // The debug markers are only laid out when visible, marking the clamped x, y and
            // combined point.
            if (debugPx.getVisibility() == VISIBLE)
                layoutView(center.x + pointInEllipse.x - 3f, center.y - 3f, 6f, 6f, debugPx);
            if (debugPy.getVisibility() == VISIBLE)
                layoutView(center.x - 3f, center.y - pointInEllipse.y - 3f, 6f, 6f, debugPy);
            if (debugPp.getVisibility() == VISIBLE)
                layoutView(center.x + pointInEllipse.x - 3f, center.y - pointInEllipse.y - 3f, 6f, 6f, debugPp);
        }

        float centerX = (xMax - xMin) / 2f + xMin;
        float centerY = (yMax - yMin) / 2f + yMin;
        // Snaps to the center when the distance from the middle is less than deadZone times the
        // full range; a zero dead zone leaves the value as it is.
        valueX = (deadZone.x > 0.0f)? (Math.abs(valueX - centerX) < Math.abs((xMax - xMin) * deadZone.x))? centerX: valueX : valueX;
        valueY = (deadZone.y > 0.0f)? (Math.abs(valueY - centerY) < Math.abs((yMax - yMin) * deadZone.y))? centerY: valueY : valueY;
        float xInBg = ((valueX - xMin) / (xMax - xMin)) * track.x + half;
        float yInBg = ((yMax - yMin - (valueY - yMin)) / (yMax - yMin)) * track.y + thumbSize.y / 2f;

        // Vector from the background center to the thumb, with up positive.
        Vector2 vectorCT = new Vector2(xInBg - bgSize.x/2, bgSize.y/2 - yInBg);
        float modulo = (float)Math.sqrt(Math.pow(vectorCT.x,2) + Math.pow(vectorCT.y,2));
        // asin gives -90..90 degrees; 57.29577951308232 converts radians to degrees, and a thumb
        // at the center gives 0.
        float angle = (modulo != 0.0f) ? (float)(Math.asin(vectorCT.y / modulo) * 57.29577951308232) : 0f;
        // Mirrors left-hand vectors: (-10, 0) gives 180, while (0, 10) gives 90 and so a rotation
        // of 270.
        angle = (vectorCT.x < 0) ? 180f - angle : angle;
        pointView.setRotation(360f - angle);

        // Moves the whole pad to the given offset, which is how a hidden pad follows the press
        // point.
        layoutView(off.x, off.y, sliderSize.x, sliderSize.y, bgView);
        layoutView(xInBg - thumbSize.x / 2f, yInBg - thumbSize.y / 2f, thumbSize.x, thumbSize.y, thumbImage);

        updateLabels(valueX, valueY);
    }

    /**
     * Places a child by its top-left margins at a fixed size, with each float cut to an int.
     */
    private static void layoutView(float left, float top, float width, float height, View v) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) width, (int) height);
        lp.setMargins((int) left, (int) top, 0, 0);
        v.setLayoutParams(lp);
    }

    /**
     * Re-clamps the current values after a range change and notifies the listener with SET.
     */
    public void clampAndSet() {
        float x = valueX, y = valueY;
        x = (x < xMin) ? xMin : ((x > xMax) ? xMax : x);
        y = (y < yMin) ? yMin : ((y > yMax) ? yMax : y);
        setValues(x, y);
    }
    public boolean getInTouch() {
        return inTouch;
    }
    public float getSldViewHeight() {
        return sliderSize.y;
    }
    public boolean getbHidden(){
        return hidden;
    }
    /**
     * Clamps, then moves each axis to its middle if its centerX or centerY flag is set, without
     * notifying.
     */
    public void centerValues() {
        float x = valueX, y = valueY;
        x = (x < xMin) ? xMin : ((x > xMax) ? xMax : x);
        y = (y < yMin) ? yMin : ((y > yMax) ? yMax : y);
        x = centerX ? ((xMax - xMin) / 2f + xMin) : x;
        y = centerY ? ((yMax - yMin) / 2f + yMin) : y;
        applyValues(x, y, false);
    }
    public void setValues(float x, float y) {
        applyValues(x, y, true);
    }
    /**
     * Accepts the bounds in any order; current values are not clamped or redrawn until clampAndSet
     * or setValues runs.
     */
    public void setXRange(float a, float b) {
        xMax = Math.max(a, b);
        xMin = Math.min(a, b);
    }
    public void setYRange(float a, float b) {
        yMax = Math.max(a, b);
        yMin = Math.min(a, b);
    }
    public float getCenterX(){ return (xMax - xMin) / 2f + xMin; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event, even when disabled, so the rest of the gesture keeps arriving
        // here.
        super.onTouchEvent(event);
        if (!enabled) return true;

        touchPoint.set(event.getX(), event.getY());
        TouchAction touchAction = TouchAction.NULL;

        int act = event.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN: {
                // A hidden pad takes any press outside the margin strips; a visible one needs a
                // press inside its background.
                inTouch = (hidden) ? !isOutOfMargin(margin, touchPoint, viewSize) : !isOutsideView(touchPoint, bgView);
                if (inTouch) {
                    bgView.setVisibility(VISIBLE);
                    touchAction = TouchAction.DOWN;
                    touchPoint = clampPoint(enableBounds, touchPoint, sliderSize, viewSize);
                    // Centers the pad on the press point, so the first layoutThumb puts the thumb
                    // in the middle.
                    if (hidden) thumbOffset.set(touchPoint.x - sliderSize.x / 2f, touchPoint.y - sliderSize.y / 2f);
                    if(!lockDrag)layoutThumb(touchPoint.x, touchPoint.y, thumbOffset);
                    pointView.setVisibility(VISIBLE);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (inTouch) {
                    touchAction = TouchAction.MOVE;
                    if(!lockDrag)layoutThumb(touchPoint.x, touchPoint.y, thumbOffset);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (inTouch) {
                    touchAction = TouchAction.UP;
                    // The resting offset must be restored before centerValues, as applyValues
                    // draws the pad at thumbOffset.
                    thumbOffset.set(offset.x * sliderSize.x + (viewSize.x - sliderSize.x) / 2f, offset.y * sliderSize.x + (viewSize.y - sliderSize.y) / 2f);
                    if(!lockDrag)    centerValues();
                    pointView.setVisibility(GONE);
                    bgView.setVisibility((upTouchHidden && hidden) ? GONE : VISIBLE);
                }
                // Cleared on every release or cancel, so MOVE events are ignored until the next
                // accepted press.
                inTouch = false;
                break;
            }
        }
        if (listener != null && (touchAction != TouchAction.NULL)) {
            listener.onChange(this, touchAction);
        }
        return true;
    }

    /**
     * Returns 0..1 with 0.5 for anything inside the dead zone. The dead zone here is deadZone
     * times half the range, and the rest is scaled to fill each half. The range must not be empty,
     * since it divides by xMax - xMin.
     */
    public float getXPercent(){ 

        float perc = (valueX - xMin) / (xMax - xMin);

        float midx = (xMax - xMin) / 2f + xMin;
        float virx = Math.abs(((xMax - xMin) / 2 * deadZone.x));
        float ofsx = Math.abs(valueX - midx) - virx;
        ofsx = (ofsx < 0.0f)? 0.0f: ofsx;
        // Worked example: range 0..100, deadZone 0.2 gives virx 10; valueX 80 gives ofsx 20, pctx
        // 20 / 40 / 2 = 0.25 and a result of 0.75.
        float pctx = (ofsx / (((xMax - xMin)/2) - virx)) / 2;
        float retx = ((valueX - midx) < 0.0f)?
                (0.5f - pctx):(0.5f + pctx);

        if(debug && lastDebugX != valueX)
        {
            lastDebugX = valueX;
            String.format(Locale.ENGLISH, "xPrecent: midx:%6.1f,  vx:%6.1f,  virx:%6.1f,  ofsx:%6.1f,  pctx:%6.2f,  retx:%6.2f,  perc:%6.2f         ",
                    midx,valueX,virx, ofsx,pctx,retx,perc);
        }
        return retx;
    }
    public float getValueX(){ return valueX; }
    public void setValueX(float x){ setValues(x, valueY); }
    public float getCenterY()
    { return (yMax - yMin) / 2f + yMin; }
    public void setBgAlpha(float a){  bgImage.setAlpha(a);  }
    public void setBgImg(int res){ bgImage.setBackgroundResource(res); }
    public void setEnMg(EdgeLimit e){ if (e != null) enableBounds.copyFrom(e); }
    /**
     * Hides the background only when both hiding on release and hidden mode are on.
     */
    public void setEnableUpTouchHidden(boolean isHidden) {

        upTouchHidden = isHidden;
        bgView.setVisibility((upTouchHidden && hidden) ? GONE : VISIBLE);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // Negative sizes are the MATCH_PARENT and WRAP_CONTENT constants, so sizing happens only
        // for explicit pixel sizes.
        if(!(params.width < 0 || params.height < 0)) {
            viewSize.set(params.width, params.height);
            // Worked example: 1000 x 500 with ratio 0.4 and no inset gives a 200 px pad, a 50 px
            // thumb and a resting top-left of (400, 150).
            float baseSize = Math.min(viewSize.x, viewSize.y) * sliderRatio;
            float insetPx = baseSize * sliderInset;
            sliderSize.set(baseSize, baseSize);
            bgSize.set(baseSize - insetPx * 2f, baseSize - insetPx * 2f);
            thumbOffset.set(offset.x * sliderSize.x + (viewSize.x - sliderSize.x) / 2f, offset.y * sliderSize.x + (viewSize.y - sliderSize.y) / 2f);

            thumbSize.set(bgSize.x / 4f, bgSize.y / 4f);

            // For a 200 px background the labels are 20 px high with 10 px text.
            float textHeightPx = Math.min(bgSize.y, bgSize.x) / 10f;
            float textOffset = (bgSize.y - textHeightPx) / 2f;

            layoutView(thumbOffset.x, thumbOffset.y, sliderSize.x, sliderSize.y, bgView);
            layoutView(insetPx, insetPx, bgSize.x, bgSize.y, pointView);
            layoutView(insetPx, insetPx, bgSize.x, bgSize.y, sliderView);
            layoutView(0f, 0f, bgSize.x, bgSize.y, bgImage);

            yLabelView.setRotation(-90f);
            layoutView(0f, 0f, bgSize.x, textHeightPx, xLabelView);   xLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeightPx / 2f);
            // The Y label is laid out as a horizontal strip centered on the background, then
            // turned -90 degrees around its center. With 200 and 20 it starts at left -90, top 90
            // and ends up covering x 0..20 along the left edge.
            layoutView(-((bgSize.y - textHeightPx) / 2f), textOffset, bgSize.y, textHeightPx, yLabelView);  yLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeightPx / 2f);

            // Any resize recenters both values and redraws without notifying.
            valueX = (xMax - xMin) / 2f + xMin;
            valueY = (yMax - yMin) / 2f + yMin;
            applyValues(valueX, valueY, false);
        }
    }
    public void setMargin(Margin m){ if (m != null) margin.copyFrom(m); }
    public void setMiddleEyVl(boolean mid)
    {
        centerY = mid;
        // Moves Y to the middle or to yMin, keeping X, without notifying.
        float y = centerY ? ((yMax - yMin) / 2f + yMin) : yMin;
        applyValues(valueX, y, false);
    }
    /**
     * Takes effect the next time the resting position is computed, on a layout change or a touch
     * release.
     */
    public void setOfst(Vector2 offXY){  this.offset.set(offXY.x, offXY.y);  }
    public void setPtImg(int res){ pointView.setBackgroundResource(res); }
    /**
     * Only used by the next setLayoutParams call.
     */
    public void setSlvSel(float r)  { this.sliderRatio = r; }
    public void setThAlpha(float a){  thumbImage.setAlpha(a);  }
    /**
     * A negative fraction is stored as 0, which turns the dead zone off for that axis.
     */
    public void setVirtual(Vector2 vt){this.deadZone.set((vt.x >= 0f)? vt.x:0f, (vt.y >= 0f)? vt.y:0f);}
    public void setbHidden(boolean hide){  hidden = hide;  setEnableUpTouchHidden(upTouchHidden);  }


    /**
     * Same mapping as getXPercent for Y, so with range 0..100 and dead zone 0.2 any valueY from 40
     * to 60 gives 0.5.
     */
    public float getYPercent(){
        float perc = (valueY - yMin) / (yMax - yMin);

        float midy = (yMax - yMin) / 2f + yMin;
        float viry = Math.abs(((yMax - yMin) / 2 * deadZone.y));
        float ofsy = Math.abs(valueY - midy) - viry;
        ofsy = (ofsy < 0.0f)? 0.0f: ofsy;
        float pcty = (ofsy / (((yMax - yMin)/2) - viry)) / 2;
        float rety = ((valueY - midy) < 0.0f)?
                (0.5f - pcty):(0.5f + pcty);
        if(debug && lastDebugY != valueY) {
            lastDebugY = valueY;
            String.format(Locale.ENGLISH, "yPrecent: midy:%6.1f,  vy:%6.1f,  viry:%6.1f,  ofsy:%6.1f,  pcty:%6.2f,  rety:%6.2f,  perc:%6.2f       ",
                    midy,valueY,viry, ofsy,pcty,rety, perc);
        }

        return rety;
    }
    public float getValueY(){ return valueY; }
    public void setValueY(float y){ setValues(valueX, y); }
}
