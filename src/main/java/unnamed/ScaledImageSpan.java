package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/** An ImageSpan of a bitmap, with a helper that scales an icon to a text height. */
public class ScaledImageSpan extends ImageSpan {

    public ScaledImageSpan(Bitmap b) {
        super(b);
    }

    public ScaledImageSpan(Context ctx, Bitmap b, int verticalAlignment) {
        super(ctx, b, verticalAlignment);
    }

    /** Scales the bitmap so that its height is sizePx, keeping its aspect. */
    public static Bitmap scaleBitmap(Bitmap b, int sizePx) {
        if (b == null || sizePx <= 0 || b.getHeight() <= 0) return b;
        int w = Math.max(1, Math.round(b.getWidth() * (float) sizePx / b.getHeight()));
        return Bitmap.createScaledBitmap(b, w, sizePx, true);
    }
}
