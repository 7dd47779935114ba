/*
 * A VideoView whose measuring ignores the video's own size. videoWidth and videoHeight stay 0, so
 * the view takes the size its layout offers instead of the video's shape.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class lxVideoView extends VideoView{


    public static final String TAG = "lxVideoView";
    private Context context = null;

    public lxVideoView(Context context) {
        super(context);
        setContext(context);
    }

    public lxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public lxVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private int videoWidth = 0;
    private int videoHeight = 0;

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With size hints of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST, and
        // 0 only for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec), getDefaultSize(videoHeight, heightMeasureSpec));
    }
}
