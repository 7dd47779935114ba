/* Stand-in for the Google Maps SDK's Marker: kept by its map until removed, drawn as its icon
 * (a dot without one) with the title above while the info window shows. */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker {
    private final MarkerOptions o;
    private final List<Marker> owner;
    private final View view;
    private Object tag;
    private boolean infoShown;

    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        o = options;
        this.owner = owner;
        this.view = view;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public LatLng getPosition() {
        return o.position;
    }

    public void setPosition(LatLng position) {
        o.position = position;
        view.postInvalidate();
    }

    public void setTitle(String title) {
        o.title = title;
        view.postInvalidate();
    }

    public void showInfoWindow() {
        // Each marker keeps its own flag here, so several titles can show at once, unlike the Maps
        // SDK, which shows only one info window at a time.
        infoShown = true;
        view.postInvalidate();
    }

    public void hideInfoWindow() {
        infoShown = false;
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    public void draw(Canvas c, Projection p, Resources res, Paint paint) {
        Point s = p.toScreenLocation(o.position);
        Bitmap b = o.icon == null ? null : o.icon.getBitmap(res);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffe53935);
        if (b != null) c.drawBitmap(b, s.x - o.anchorU * b.getWidth(), s.y - o.anchorV * b.getHeight(), paint);
        else c.drawCircle(s.x, s.y, 12, paint);
        if (infoShown && o.title != null) {
            paint.setColor(0xff000000);
            paint.setTextSize(28);
            c.drawText(o.title, s.x, s.y - (b == null ? 16 : o.anchorV * b.getHeight() + 8), paint);
        }
    }
}
