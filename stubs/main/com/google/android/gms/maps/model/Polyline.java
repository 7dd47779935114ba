/* Stand-in for the Google Maps SDK's Polyline: kept by its map until removed, drawn as straight
 * segments. */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions o;
    private final List<Polyline> owner;
    private final View view;

    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        o = options;
        this.owner = owner;
        this.view = view;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(o.points);
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    public void draw(Canvas c, Projection p, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        // Line ends are rounded in this stub, unlike the Maps SDK, whose default cap is a butt
        // cap.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(o.width);
        paint.setColor(o.color);
        for (int i = 1; i < o.points.size(); i++) {
            Point a = p.toScreenLocation(o.points.get(i - 1)), b = p.toScreenLocation(o.points.get(i));
            c.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
