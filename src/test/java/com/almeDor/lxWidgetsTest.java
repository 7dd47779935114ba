/*
 * Exercises several custom views outside any activity. Each view is built from the application
 * context, put into a FrameLayout where it needs a parent, measured and laid out by hand, then
 * checked through its children and their layout params. The two helpers give exact sizes and read
 * a child's right edge from its FrameLayout margins, so no checks need a drawing pass.
 */
package com.almeDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class lxWidgetsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the view to w by h, and laying out at the origin places its children
     * inside that box.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static int right(View v) {
        // Reads the right edge from the params rather than getRight, so it works before any layout
        // pass. The cast throws if the child's params are not FrameLayout ones.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        return lp.leftMargin + lp.width;
    }

    @Test
    public void dragOnAMatchParentTouchViewKeepsTheMinOffset() {
        lgTouchView t = new lgTouchView(ctx, null);
        FrameLayout parent = new FrameLayout(ctx);
        // addView without params gives FrameLayout's default match_parent params, so after layout
        // the touch view is 200 px wide.
        parent.addView(t);
        layout(parent, 200, 50);
        // min, max and value are plain fields. The down event at x=100 anchors the drag, and the
        // move then adds 20 px.
        t.min = 10; t.max = 20; t.value = 15;
        t.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        t.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 10, 0));
        assertEquals(16f, t.value, 1e-3f);                 // 20 px of 200 is a tenth of [10,20]
    }

    @Test
    public void settingsRowsKeepLabelsSubtitleAndButtons() {
        lxITBtnsView opts = lxITBtnsView.create(ctx, null, 0, R.string.promitview_title, 0, 0, -1, -1);
        opts.addButton("Auto", 2, null, -1, -1);
        opts.refreshText();
        // After refreshText, the added button must still be the last child and keep its label.
        assertEquals("Auto", ((TextView) opts.getChildAt(opts.getChildCount() - 1)).getText().toString());

        lxITTView row = lxITTView.create(ctx, null, 0, R.string.promitview_title, 0, 0, -1, -1, "car");
        int[] code = {-1};
        row.listener = (v, c) -> code[0] = c;
        row.addButton("Scan", 5, null, -1, -1);
        // The row is sized only after its button exists. The checks below show that the size is
        // applied to children that are already present.
        row.setLayoutParams(new FrameLayout.LayoutParams(600, 100));
        assertEquals(500, right(row.getChildAt(2)));       // the subtitle ends at the right image
        View btn = row.getChildAt(row.getChildCount() - 1);
        assertEquals(500, right(btn));
        btn.performClick();
        assertEquals(5, code[0]);

        lxTBtnAryView ary = new lxTBtnAryView(ctx);
        ary.addButton("A", 0, null, 0, 0, -1, -1, false);
        // Passes as long as the call returns without throwing; child 2 is taken as the first added
        // button.
        ary.onClick2((lxHTextBtn) ary.getChildAt(2));      // a tap before a selection listener is set
    }

    @Test
    public void overlaysAndMenuAddedWithParentParamsLayOut() {
        FrameLayout parent = new FrameLayout(ctx);
        lxIptWindows win = new lxIptWindows(ctx);
        lxLoadView load = new lxLoadView(ctx);
        lxMenuView menu = new lxMenuView(ctx);
        parent.addView(win);
        parent.addView(load);
        parent.addView(menu);
        // Both overlays are shown before any layout has happened. A single pass over the parent
        // must then give their content views a width.
        win.show("Name", lxInputView.InputType.TEXT, "a", null, null);
        load.show("Wait", 0, null);
        layout(parent, 1000, 600);
        assertTrue(win.getChildAt(0).getWidth() > 0);
        assertTrue(load.getChildAt(0).getWidth() > 0);

        lxMenuView.LanguageItem[] six = new lxMenuView.LanguageItem[6];
        for (int i = 0; i < six.length; i++) six[i] = new lxMenuView.LanguageItem("L" + i, null);
        // Six items go into a menu only 50 px tall. After the expanding click and a new layout
        // pass, the list view (child 2) must end within the menu's height.
        menu.setData(0, null, six);
        menu.setLayoutParams(new FrameLayout.LayoutParams(300, 50));
        menu.getChildAt(1).performClick();                 // expands the list
        layout(parent, 1000, 600);
        assertTrue(menu.getChildAt(2).getBottom() <= menu.getHeight());
    }

    @Test
    public void countryButtonUnderlineFollowsItsSetter() {
        lxCountryBtn1 c = new lxCountryBtn1(ctx);
        TextView label = (TextView) c.getChildAt(1);
        // The original flags are saved, so turning the underline off can be checked to restore
        // exactly those flags, not merely to clear one bit.
        int flags = label.getPaintFlags();
        c.setUnderline(true);
        assertTrue(label.getPaint().isUnderlineText());
        c.setUnderline(false);
        assertEquals(flags, label.getPaintFlags());
    }
}
