/*
 * Shows an icon with an optional caption beside it inside a frame, switches the icon through a
 * list of image resources by state index, and reports taps to a listener. Sizes come only from
 * setLayoutParams, which stores the width and height and runs layoutContents. Every setter that
 * changes text, scales or images reruns layoutContents with those stored sizes, so nothing is
 * placed until exact layout params arrive. setState picks the image and chooses between two
 * caption colors, with state 0 using the color given as seltcl.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxTextImg extends FrameLayout
{
    private static final String TAG = "lxTextImg";
    private Context context = null;
    private ImageView imageView = null;
    private TextView textView = null;

    private final List<Integer> imageResIds = new ArrayList<>();
    public interface OnSelectListener {
        void onSelected(lxTextImg lxIVw);
    }
    /**
     * Called on tap release with this view as argument; stays silent while clickEnabled is false.
     */
    public OnSelectListener listener = null;

    private int altTextColor = Color.WHITE;
    private int firstTextColor = Color.RED;
    private int stateIndex = 0;
    /**
     * Stay -1 until setLayoutParams gets non-negative sizes; layoutContents ignores negative
     * sizes, so setters called earlier only store their values.
     */
    private float widthPx = -1,heightPx = -1;
    private float iconSize =0;
    private float iconRadius=0;

    /**
     * Caption text size as a fraction of iconSize; e.g. 0.28 of a 100 px icon gives 28 px.
     */
    private float textScale = 0.28f;
    /**
     * Shifts a caption-less icon left by this fraction of half the icon size.
     */
    private float indicatorScale = 0.0f;
    public boolean clickEnabled = false;
    private PointF downPoint = new PointF(0,0);

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The result is always true, so the view keeps receiving the gesture up to ACTION_UP even
        // when clicks are off.
        super.onTouchEvent(event);
        if (!clickEnabled)
        {
            return true;
        }
        PointF touchPoint = new PointF(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            downPoint = touchPoint;
            // Dimmed to half while pressed; both up and cancel restore full opacity.
            setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            double dist = Math.sqrt(
                    Math.pow(touchPoint.x - downPoint.x, 2) +
                            Math.pow(touchPoint.y - downPoint.y, 2)
            );
            // A tap counts only if the finger moved at most 25 px between down and up; e.g. down
            // at (10,10) and up at (25,30) gives sqrt(15² + 20²) = 25 and still fires.
            if (listener != null && dist <= 25)
            {
                listener.onSelected(this);
            }
            setAlpha(1.0f);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            setAlpha(1.0f);
        }
        return true;
    }

    public lxTextImg(@NonNull Context cntx)
    {
        super(cntx);
        init(cntx);
    }

    public lxTextImg(@NonNull Context cntx, @Nullable AttributeSet attrs)
    {
        super(cntx, attrs);
        init(cntx);
    }

    public lxTextImg(@NonNull Context cntx, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(cntx, attrs, defStyleAttr);
        init(cntx);
    }
    private void init(Context context)
    {
        this.context = context;
        imageView = ViewFactory.createFittedImageView(this.context, this, 0, true);
        // Both children start with placeholder content and get their real size and place only in
        // layoutContents.
        textView = ViewFactory.createColorTextView(this.context, this, "99", Color.WHITE, 0, null);

    }

    private void layoutContents(float wdPX, float hiPX)
    {
        if  (textView == null|| imageView== null){ return;}
        if(wdPX<0||hiPX<0)return ;
        // iconSize is the smallest of the stored width and both arguments; e.g. 200x100 with
        // widthPx 200 gives 100 and radius 50, so the caption band is 50 px tall, spans the full
        // width and starts (100 - 50) / 2 = 25 from the top.
        iconSize = Math.min(widthPx, Math.min(wdPX, hiPX));
        iconRadius=0.5f*iconSize;
        LxUtil.setFrameLayoutParams(0, (hiPX -iconRadius ) / 2, wdPX, iconRadius, textView);

        // Without a caption the icon is centred, less the indicator shift: for 200x100 and
        // indicatorScale 0 it lands at x 50, y 0.
        if (TextUtils.isEmpty(textView.getText()))
        {
            LxUtil.setFrameLayoutParams((wdPX - iconSize  ) / 2 - indicatorScale * (iconSize) / 2, (hiPX - iconSize  ) / 2, iconSize, iconSize, imageView);
        } else
        {
            // With a caption the icon moves left of centre by 0.7 icon sizes (200 wide, icon 100:
            // x = 30) and the caption is padded to start past the middle, at 100 + 15 = 115 px.
            LxUtil.setFrameLayoutParams((wdPX / 2f-iconSize*0.7f), (hiPX - iconSize  ) / 2, iconSize, iconSize, imageView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * textScale);
            LxUtil.measureTextWidth(textView);
            textView. setPadding((int) (wdPX/2+iconRadius*0.3f),0,0,0);
        }
    }
    public String getText()
    { return textView == null ? "" : textView.getText().toString(); }

    public void setText(String str)
    {
        textView.setText(str);
        layoutContents(widthPx, heightPx);
    }

    public void setTextScl(float sc)
    {
        textScale = sc;
        layoutContents(widthPx, heightPx);
    }

    public void setIndScl(float sc)
    {
        indicatorScale = sc;
        layoutContents(widthPx, heightPx);
    }

    /**
     * Switches to image-only: the caption is cleared and made transparent, the list replaced and
     * the state reset to 0. A null array leaves the list empty, so setState keeps the old image.
     */
    public void setImages(int... imgRids)
    {
        if (imageView == null || textView == null) { return; }
        textView.setText(null);
        textView.setTextColor(Color.TRANSPARENT);
        imageResIds.clear();
        if (imgRids != null)
        {
            for (int i1 : imgRids)
            {
                imageResIds.add(i1);
            }
        }
        setState(0);
        layoutContents(widthPx, heightPx);
    }


    /**
     * Sets caption, both colors and images in one call while keeping the current state index,
     * which setState clamps to the new list length. nortcl applied here survives only with an
     * empty list, since setState recolors otherwise.
     */
    public void setContent(String text, int nortcl, int seltcl, int... imgRids)
    {
        if (imageView == null || textView == null) { return; }
        altTextColor = nortcl;
        firstTextColor = seltcl;
        textView.setText(text);
        textView.setTextColor(nortcl);
        imageResIds.clear();
        if (imgRids != null)
        {
            for (int i1 : imgRids)
            {
                imageResIds.add(i1);
            }
        }
        setState(stateIndex);
        layoutContents(widthPx, heightPx);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // WRAP_CONTENT and MATCH_PARENT are negative, so only exact pixel sizes are stored and
        // trigger layout.
        if (params.width < 0 || params.height < 0) { return; }
        widthPx = params.width;
        heightPx= params.height;
        layoutContents(params.width, params.height);
    }

    public int getStateIndex()
    { return stateIndex; }

    public void setState(int sti)
    {
        // With no images the index, image and colors stay as they were. Out-of-range indices are
        // clamped: with three images, 5 becomes 2 and -1 becomes 0.
        if (imageResIds.size() < 1) { return; }
        if (sti < 0)
        { sti = 0; }
        else if (sti >= imageResIds.size())
        { sti = imageResIds.size() - 1; }
        stateIndex = sti;
        imageView.setImageResource(imageResIds.get(sti));
        textView.setTextColor(sti == 0 ? firstTextColor : altTextColor);
    }

}
