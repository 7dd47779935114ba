/*
 * Draws a bitmap clipped to a circular sector, so a progress value between 0 and 1 grows the
 * visible wedge from a start angle towards an end angle. loadImage sets the angles and decodes the
 * image, and setLayoutParams fixes the circle and the bitmap bounds. setAgPercent moves the sweep
 * and requests a redraw, and draw then rebuilds the clip path.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxClipImgView extends View {
    private static final String TAG = "lxClipImgView";
    private Context context = null;
    private boolean pressed = false;
    private boolean enabled = true;
    private int offsetX = 0, offsetY = 0;
    public long timestamp = 0;
    public int level = 0;
    public Object tag = 0;
    public int mode = 0;
    private float toRadians(float ag) {
        return (float)(ag * Math.PI / 180.0);
    }
    private Bitmap bitmap;
    private Paint paint;
    private final Path clipPath = new Path();
    private RectF arcRect = new RectF();
    /**
     * Angles are in degrees as used by Path.arcTo, measured clockwise from the positive x axis.
     * offsetAngle is always swept, and sweepProgress is added on top.
     */
    private float startAngle = 0,offsetAngle=0,endAngle = 0,sweepProgress=0;
    private PointF center = new PointF();
    private float radius = 0;
    private float width=0,height=0;
    public lxClipImgView(@NonNull Context cntx) {
        super(cntx);
        context = cntx;
    }
    public lxClipImgView(@NonNull Context cntx, @Nullable AttributeSet attrs) {
        super(cntx, attrs);
        context = cntx;
    }
    public lxClipImgView(@NonNull Context cntx, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(cntx, attrs, defStyleAttr);
        context = cntx;
    }
    /**
     * draw uses bitmap and paint, so this has to run before the first draw. It also resets
     * progress to 0.
     */
    public void loadImage(int rid,float startAg,float ofsAg,float endAg) {
        startAngle = startAg;
        offsetAngle = ofsAg;
        endAngle = endAg;
        sweepProgress = 0;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true); // 启用位图过滤
        paint.setDither(true); // 启用防抖动
        try (InputStream in = context.getResources().openRawResource(rid)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Only closing can throw here, after the bitmap is decoded.
        }
    }
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // 重置裁剪路径
        clipPath.reset();
        // 设置裁剪区域为扇形
        clipPath.moveTo(center.x, center.y); // 扇形起点为圆心
        // The path runs from the centre out to the start point on the circle, then along the arc
        // and back, closing a sector.
        clipPath.lineTo(
                (float) (center.x + radius * Math.cos(toRadians(startAngle))),
                (float) (center.y + radius * Math.sin(toRadians(startAngle)))
        );
        clipPath.arcTo(arcRect, startAngle, offsetAngle + sweepProgress, false); // 绘制扇形
        clipPath.close(); // 闭合路径

        // 应用裁剪区域
        canvas.clipPath(clipPath);

        // 绘制图片
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), paint);
    }

    public void setAgPercent(float pc) {
        if(pc>1) pc = 1;
        else if(pc<0) pc = 0;
        // Example with start 135, offset 10, end 405 and pc 0.5: (405 - 145) * 0.5 = 130, so the
        // arc in draw sweeps 140 degrees.
        sweepProgress = (endAngle-(startAngle+offsetAngle))*pc;
        // postInvalidate can also be called off the UI thread.
        postInvalidate();
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float w = params.width, h = params.height;
        // The centre sits at half the width and at 0.6064815 of the height, with a radius of
        // 0.5555556 of the height. For h 1080 that gives y of about 655 and a radius of 600.
        float r1 = w * 0.5f, r2 = h * 0.6064815f, r3 = h * 0.5555556f;
        width = w;
        height = h;
        radius = r3;
        center.set(r1,r2);
        arcRect.set(r1 - radius, r2 - radius, r1 + radius, r2 + radius);  // 扇形区域
    }
}
