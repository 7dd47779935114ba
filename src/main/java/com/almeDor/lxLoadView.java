/*
 * Loading overlay that covers the whole view: a dimmed backdrop that consumes touches, with a
 * white rounded card holding a spinning icon and a message of up to six lines. show sets the text,
 * brings the overlay to the front and makes it visible. For a positive timeout it also schedules
 * timeoutRunnable on the Handler. hide cancels that runnable, clears the text and sets the view
 * GONE. When the timeout fires, the overlay hides first and then calls the listener passed to the
 * latest show.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxLoadView extends FrameLayout {
    private static final String TAG = "lxLoadView";
    private Context context = null;
    private OnTimeoutListener listener = null;
    private FrameLayout container = null;
    private ImageView icon = null;
    private TextView messageView = null;
    private boolean loading = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new Handler();
    
    /* 超时回调。*/
    public interface OnTimeoutListener {
        /* 载入超时后调用。*/
        void onTimeout(lxLoadView view);
    }
    
    /* 到超时后。*/
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Hiding before notifying means the listener sees isLoading as false and can call show
            // again without its new state being undone.
            hide();
            if(listener != null) {
                listener.onTimeout(lxLoadView.this);
            }
        }
    };
    
    /* 初始化子控件。 */
    private void init(@NonNull Context context) {
        this.context = context;
        this.setBackgroundColor(0x80_66_66_66);
        this.addView(container = new FrameLayout(this.context));
        this.container.addView(icon = new ImageView(this.context));
        icon.setImageResource(R.mipmap.loading_icon);
        this.container.addView(messageView = new TextView(this.context));
        messageView.setGravity(Gravity.CENTER);
        messageView.setMaxLines(6);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clickable so that touches on the backdrop are consumed instead of passing to views
        // underneath.
        this.setClickable(true);
        // The icon makes one full turn about its center every 2000 ms, at constant speed, and
        // repeats without end.
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.
            RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(0);
        icon.setAnimation(animation);
        this.setVisibility(View.GONE);
    }
    
    /* 返回是否正处于载入中。*/
    public boolean isLoading() { return loading; }
    
    /* 隐藏。 */
    public void hide() {
        loading = false;
        // Cancelling here stops a timeout from an earlier show from firing after a manual hide.
        handler.removeCallbacks(timeoutRunnable);
        setText(null);
        this.setVisibility(GONE);
    }
    
    /* 构造函数。 */
    public lxLoadView(@NonNull Context context) { super(context); init(context); }
    
    /* 显示，超过指定时间(毫秒)后自动隐藏。 */
    public void show(String text, long timeout, OnTimeoutListener callback) {
        loading = true;
        setText(text);
        icon.setVisibility(View.VISIBLE);
        this.listener = callback;
        // Any pending timeout is removed first, so each show restarts the countdown. A timeout of
        // zero or less keeps the overlay up until hide is called.
        this.handler.removeCallbacks(timeoutRunnable);
        if(timeout > 0) { this.handler.postDelayed(timeoutRunnable, timeout); }
        this.bringToFront();
        this.setVisibility(VISIBLE);
    }
    
    /* 构造函数。 */
    public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); init(context);
    }
    
    public lxLoadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); init(context);
    }
    
    /* 当布局参数改变时。 */
    @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if((params.width < 0) || (params.height < 0)) { return; }
        final float w = params.width, h = params.height;
        // Example for 1000x600: side 420, cntnH 294, iconH 84, imgSide 58.8, imgMargin 16.8 and
        // textWidth 386.4, with the card at (290,153).
        final float side = Math.min(w, h) * 0.7f;
        final float cntnH = side * 0.7f;
        final float iconH = cntnH / 3.5f;
        final float imgSide = iconH * 0.7f;
        final float imgMargin = iconH * 0.2f;
        final float textWidth = side - (2.0f * imgMargin);
        LxUtil.setFrameLayoutParams((w - side) / 2, (h - cntnH) / 2,
            side, cntnH, container);
        // The icon frame takes the bottom of the top iconH band (y=25.2, 58.8 high). FIT_CENTER
        // keeps the image's aspect ratio and centers it across the wider frame.
        LxUtil.setFrameLayoutParams(imgMargin, iconH - imgSide, textWidth, imgSide, icon);
        // The message fills the card below the icon band, 210 high in the example. Its text size
        // is 0.28 of iconH, which is 23.52px.
        LxUtil.setFrameLayoutParams(imgMargin, iconH, textWidth, cntnH - iconH, messageView);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconH * 0.28f);
        LxUtil.setRoundRectBackground(Color.WHITE, 0, 0, iconH * 0.3f, container);
    }
    
    /* 设置文本。*/
    public void setText(String back) { messageView.setText(back); }
}
