package unnamed;

import android.graphics.Canvas;

/** Draws over a page of a paged document. */
public interface OnPageDrawListener {
    void onPageDraw(Canvas canvas, float pageW, float pageH, int page);
}
