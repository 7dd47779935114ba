/* Stand-in for the Google Maps SDK's Circle: a radius in metres round a centre, drawn filled and
 * outlined. */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

public final class Circle {
    private final CircleOptions o;
    private final View view;

    public Circle(CircleOptions options, View view) {
        o = options;
        this.view = view;
    }

    public void setCenter(LatLng center) {
        o.center = center;
        view.postInvalidate();
    }

    public void setRadius(double meters) {
        o.radius = meters;
        view.postInvalidate();
    }

    public void draw(Canvas c, Projection p, Paint paint) {
        Point s = p.toScreenLocation(o.center);
        // 1 degree of latitude is about 111 km.
        Point n = p.toScreenLocation(new LatLng(o.center.latitude + o.radius / 111320.0, o.center.longitude));
        // The circle is drawn round on screen at any latitude, its size taken from the northward
        // offset only.
        float r = Math.abs(s.y - n.y);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(o.fillColor);
        c.drawCircle(s.x, s.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(o.strokeWidth);
        paint.setColor(o.strokeColor);
        c.drawCircle(s.x, s.y, r, paint);
    }
}
