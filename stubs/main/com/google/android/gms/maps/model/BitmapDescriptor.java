/* Stand-in for the Google Maps SDK's BitmapDescriptor: a marker image, a bitmap or a resource. */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    Bitmap getBitmap(Resources res) {
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(res, resId);
    }
}
