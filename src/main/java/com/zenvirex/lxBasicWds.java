/*
 * Abstract base for centered popup panels. The constructors build a container holding a title
 * strip (title text and close image) and an empty body layer for subclasses to fill, and the panel
 * starts hidden. setLayoutParams sizes and centers the panel from the explicit width and height it
 * receives. Closing is only reported: a click on the close image or a short tap outside the panel
 * calls Callback.onClose, and the panel stays visible until hide is called. Two helpers put a
 * scaled bitmap into a TextView's text as an image span.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

public abstract class lxBasicWds extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxBleListWds";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int NO_FLAG = 0;
    public static final int COLOR_WHITE      = 0xffffffff;
    public static final int backgroundColor = 0xfff5f5f5;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Context    context         = null;
    public ViewGroup  container       = null;
    public ViewGroup  innerLayer      = null;
    public TextView   titleView       = null;
    public lxImg      closeButton     = null;
    public ViewGroup  bodyLayer       = null;
    public Callback   callback        = null;

    /**
     * When false, onTouchEvent still consumes every touch but never reports an outside tap.
     */
    public boolean    touchable       = true;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public lxBasicWds(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public lxBasicWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public lxBasicWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * This method is private, so each subclass has its own separate initViews. This one runs
     * inside the super constructor call, so container, innerLayer and bodyLayer already exist when
     * a subclass builds its body views.
     */
    private void initViews(@NonNull Context context) {
        this.context    = context;
        this.container  = ViewFactory.createFrameLayout(context, this, backgroundColor);
        this.innerLayer = ViewFactory.createFrameLayout(this.context, container, Integer.MIN_VALUE);

        this.titleView  = ViewFactory.createColorTextView(this.context, innerLayer, null, COLOR_WHITE, NO_FLAG, null);

        this.closeButton = ViewFactory.createImg(this.context, innerLayer, false, R.mipmap.wds_close_big_nor, R.mipmap.wds_close_big_sel, this);

        this.bodyLayer  = ViewFactory.createFrameLayout(this.context, container, NO_FLAG);

        // Panels start hidden; the subclasses here make themselves visible in their show methods.
        this.setVisibility(GONE);
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both give false.
     */
    public boolean isShowing() {
        return (this.getVisibility() == VISIBLE);
    }
    public abstract void hide();

    // Replaces the "*1" marker in the text with the given icon.
    public void    setTextWithIcon(TextView tv, int drawableId, String text, int textH) {
        CharSequence ssb = null;

        // Only the first "*1" is replaced. Empty or null text, or text without the marker, skips
        // the span and is set unchanged.
        int start = (TextUtils.isEmpty(text) ? -1 : text.indexOf("*1"));
        if (start >= 0) {
            ssb = new SpannableString(text);

            Bitmap bitmap;
            ScaledImageSpan span;

            bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
            // The icon is scaled using 35% of textH, e.g. textH 100 passes 35. For "Go *1 now" the
            // marker starts at 3, so the span covers characters 3 and 4 and the icon draws in
            // place of both.
            bitmap = ScaledImageSpan.scaleBitmap(bitmap, (int)(textH * 0.35f));
            span = new ScaledImageSpan(context, bitmap, 2);
            ((SpannableString)ssb).setSpan(span, start, start + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // With a null tv nothing is shown, although the bitmap has already been decoded.
        if (tv != null) tv.setText((ssb != null ? ssb : text));
    }

    public void    setIconText(TextView tv, int drawableId, String text, int iconSize, boolean isAppend) {

        // A placeholder "1" is added with a space so the icon has a character to cover: "Go"
        // becomes "Go 1" when appending, else "1 Go".
        text = (isAppend ? (text + " 1") : ("1 " + text));

        SpannableString ssb = new SpannableString(text);

        Bitmap bitmap;
        ScaledImageSpan span;

        bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        bitmap = ScaledImageSpan.scaleBitmap(bitmap, (int)(iconSize * 0.35f));
        span = new ScaledImageSpan(context, bitmap, 2);

        if (isAppend) {
            // For "Go 1" (length 4) the span covers only index 3, the placeholder.
            ssb.setSpan(span, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            ssb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (tv != null) tv.setText(ssb);
    }

    @Override
    public void    onClick(View v) {
        // Only the close image reports here. The panel is not hidden by this, so it stays on
        // screen until hide is called.
        if (v == closeButton) {
            if (callback != null) {
                callback.onClose(this, NO_FLAG);
            }
        }
    }

    /**
     * Starts at (0,0), so an ACTION_UP with no prior ACTION_DOWN measures its distance from the
     * origin.
     */
    private PointF downPoint = new PointF(0, 0);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every path returns true, so the panel consumes every touch it receives, whether or not
        // touchable is set.
        super.onTouchEvent(ev);
        if (!touchable) return true;

        PointF result = new PointF(ev.getX(), ev.getY());

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downPoint = result;
            } break;

            case MotionEvent.ACTION_UP: {
                // a tap outside the window closes it
                boolean isOut = (result.x < container.getLeft() || result.x > container.getRight() ||
                        result.y < container.getTop() || result.y > container.getBottom());
                // A tap may move at most 25 px between down and up. Down (100,100) and up
                // (103,104) give 5, which closes the panel if the point lies outside container; a
                // 30 px drag does not.
                double distance = Math.sqrt(Math.pow(result.x - downPoint.x, 2) + Math.pow(result.y - downPoint.y, 2));

                if (callback != null && distance <= 25 && isOut) {
                    callback.onClose(this, NO_FLAG);
                }
            } break;

            default: ;
        }
        return true;
    }

    @Override
    public void    setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        float width  = params.width;
        float height = params.height;

        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes lay the panel
        // out.
        if (width < 0 || height < 0) return;

        // The height is capped at 420 px. A 1000 px tall view gives wdsHeight 420, wdsWidth 378,
        // titleHeight 42, buttonSize 50.4, title text 16.8 px and radius 21.
        float    wdsHeight = Math.min(0.7f * height, 420f);
        float    wdsWidth = 0.9f * wdsHeight;

        float    titleHeight = wdsHeight * 0.1f;
        float    buttonSize  = titleHeight * 1.2f;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.4f);

        ViewFactory.setViewFrame((width - wdsWidth) / 2f, (height - wdsHeight) / 2f, wdsWidth, wdsHeight, container);
        ViewFactory.setViewFrame(0, 0, wdsWidth, titleHeight, innerLayer);
        // The title leaves a titleHeight-wide gap on each side. The close image takes the
        // rightmost buttonSize of the strip at full title height.
        ViewFactory.setViewFrame(titleHeight, 0, wdsWidth - 2.0f * titleHeight, titleHeight, titleView);
        ViewFactory.setViewFrame(wdsWidth - buttonSize, 0, buttonSize, titleHeight, closeButton);

        float radius = titleHeight * 0.5f;
        LxUtil.setRoundRectBackgroundCorners(Integer.MIN_VALUE, 0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(backgroundColor, Color.TRANSPARENT, 0, radius, container);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface Callback {
        /**
         * In this class reason is NO_FLAG for both the close image and an outside tap.
         */
        void onClose(lxBasicWds view, int reason);
    }
}
