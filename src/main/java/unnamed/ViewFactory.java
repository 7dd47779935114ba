/*
 * Static helpers that build Android views, configure them from their arguments, add them to a
 * parent group when one is given, and return them. Other helpers apply colour spans to text, set
 * layout size and margins, and copy bundled asset files to storage on background threads.
 * copyAssetFiles calls copyAssetFile once per file, and each of those calls starts its own thread.
 * The copies therefore run concurrently and may still be in progress after both methods return.
 */
package unnamed;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeDor.lxBtn;
import com.almeDor.lxBtnTextView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxHraeSlider;
import com.almeDor.lxImg;
import com.almeDor.lxInputView;
import com.almeDor.lxIptView;
import com.almeDor.lxLineBtn;
import com.almeDor.lxRlTextBtn;
import com.almeDor.lxTrimSlider;
import com.almeDor.lxVTextBtn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class ViewFactory {
    /**
     * Tag used for every Logger call in this class.
     */
    final private static String LOG_TAG = "lxNew";

    /**
     * One coloured run of text for setColorSpans: start is inclusive, end is exclusive, and color
     * is the int handed to ForegroundColorSpan.
     */
    public static class SpanRange {
        /**
         * The only constructor assigns all three fields, so these initial values are always
         * overwritten.
         */
        public int start = -1, end = -1, color = 0x000000;

        public SpanRange(int st, int en, int co) {
            start = st;
            end = en;
            color = co;
        }

        @Override
        public String toString() {
            // Pads start and end to width 3 and prints the colour as eight hex digits. For
            // example, SpanRange(2, 5, 0xFFFF0000) gives "[  2,  5]:0xffff0000". Locale.ENGLISH
            // keeps the digits ASCII on every device locale.
            return String.format(Locale.ENGLISH, "[%3d,%3d]:0x%08x", start, end, color);
        }
    }

    /**
     * Sets text on tv, then replaces it with a spannable copy carrying one ForegroundColorSpan per
     * valid range. A null tv does nothing. Null or empty text, or no ranges, leaves the plain
     * text. Overlapping ranges each become their own span.
     */
    public static void setColorSpans(TextView tv, String text, SpanRange... scc) {
        if (tv == null) return;
        // The plain text is set first, so the view shows it even when the span step is skipped.
        tv.setText(text);
        if (scc != null && scc.length > 0 && !TextUtils.isEmpty(text)) {
            int len = text.length();
            SpannableStringBuilder span = new SpannableStringBuilder(text);
            // A range is applied only when 0 <= start < end <= text length. With "Hello"
            // (length 5), 0..5 is applied, and 3..6, 3..1 and the unset -1..-1 are skipped.
            for (SpanRange cc : scc)
                if (cc.start >= 0 && cc.start < cc.end && cc.end <= len)
                    span.setSpan(new ForegroundColorSpan(cc.color), cc.start, cc.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This runs even when every range was skipped; the spannable then carries no spans.
            tv.setText(span);
        }
    }

    /**
     * Builds a Button with the given text colour, no automatic upper-casing and zero padding. The
     * listener may be null.
     */
    @SuppressWarnings("unused")
    public static Button createButton(@NonNull Context cnxt, ViewGroup subv, String text, int textc, View.OnClickListener cbk) {
        Button btn = new Button(cnxt);
        btn.setTextColor(textc);
        btn.setText(text);
        btn.setAllCaps(false);
        btn.setOnClickListener(cbk);
        btn.setPadding(0, 0, 0, 0);
        if (subv != null) subv.addView(btn);
        return btn;
    }

    /**
     * imgid is a resource id passed to setImageResource.
     */
    @SuppressWarnings({"unused", "SameParameterValue"})
    public static ImageView createImageView(@NonNull Context cnxt, ViewGroup subv, int imgid, ImageView.ScaleType scalet) {
        ImageView iv = new ImageView(cnxt);
        iv.setImageResource(imgid);
        iv.setScaleType(scalet);
        if (subv != null) subv.addView(iv);
        return iv;
    }

    /**
     * True picks FIT_CENTER, which scales the image inside the bounds and keeps its aspect ratio.
     * False picks FIT_XY, which stretches it to fill both dimensions.
     */
    public static ImageView createFittedImageView(@NonNull Context cnxt, ViewGroup subv, int imgid, boolean animKeepRatio) {
        return createImageView(cnxt, subv, imgid, animKeepRatio ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
    }

    @SuppressWarnings("unused")
    public static TextView createTextView(@NonNull Context cnxt, ViewGroup subv, String text, int norc, int selc, int ofs, View.OnClickListener cbk) {
        TextView tv = new TextView(cnxt);
        tv.setText(text);
        tv.setTextColor(norc);
        tv.setAllCaps(false);
        // Only the sign of ofs matters. Negative aligns to the start and positive aligns to the
        // end, both vertically centred. Zero centres both ways, so -5 and -1 give the same result.
        tv.setGravity(ofs < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : ofs > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // Without a listener the view stays non-clickable and selc is never used. With one, both
        // colours go to LxUtil.setTextColorState.
        if (cbk != null) {
            LxUtil.setTextColorState(cnxt, tv, norc, selc);
            tv.setClickable(true);
            tv.setOnClickListener(cbk);
        }
        if (subv != null) subv.addView(tv);
        return tv;
    }

    @SuppressWarnings({"unused", "SameParameterValue"})
    public static TextView createColorTextView(@NonNull Context cnxt, ViewGroup subv, String text, int tnor, int ofs, View.OnClickListener cbk) {
        TextView tv = new TextView(cnxt);
        tv.setText(text);
        tv.setTextColor(tnor);
        tv.setAllCaps(false);
        // The alignment follows the same sign rule as createTextView.
        tv.setGravity(ofs < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : ofs > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        if (cbk != null) {
            // The second colour is fixed at 0x80999999, a grey whose alpha byte 0x80 makes it
            // about half transparent.
            LxUtil.setTextColorState(cnxt, tv, tnor, 0x80999999);
            tv.setClickable(true);
            tv.setOnClickListener(cbk);
        }
        if (subv != null) subv.addView(tv);
        return tv;
    }

    /**
     * The colour is applied as the background of an empty FrameLayout.
     */
    public static FrameLayout createFrameLayout(@NonNull Context cnxt, ViewGroup subv, int color) {
        FrameLayout fl = new FrameLayout(cnxt);
        fl.setBackgroundColor(color);
        if (subv != null) subv.addView(fl);
        return fl;
    }

    /**
     * Copies one asset to the file path dest on a new thread and returns at once. It returns 0
     * when the thread was started and -1 when the context is null or either name is empty. A 0
     * does not mean the copy succeeded, and dest may not exist yet when this returns; the outcome
     * is only logged through Logger.
     */
    public static int copyAssetFile(final Context cnxt, final String assetName, final String dest, final boolean overwrite) {
        if (cnxt != null && !TextUtils.isEmpty(assetName) && !TextUtils.isEmpty(dest)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File df = new File(dest);
                    // A directory at dest is never touched, even with overwrite set.
                    if (df.isDirectory()) {
                        return;
                    }
                    // Without overwrite, an existing file is kept and nothing is copied. With
                    // overwrite, the file is deleted first and then rewritten.
                    if (df.exists()) {
                        if (overwrite) {
                            df.delete();
                        } else {
                            return;
                        }
                    }
                    // Start time for the elapsed milliseconds reported in the success log.
                    long ss = System.currentTimeMillis();
                    // Both streams are closed on every path, a failed copy included.
                    try (InputStream input = cnxt.getAssets().open(assetName);
                         FileOutputStream output = new FileOutputStream(df)) {
                        byte[] buffer = new byte[2048];
                        int len;
                        // Reads in 2048-byte chunks until read returns -1, writing only the len
                        // bytes actually read in each pass.
                        while ((len = input.read(buffer)) != -1)
                            output.write(buffer, 0, len);
                        output.flush();
                        Logger.info(LOG_TAG, "拷贝成功: %dms   assets/%s -> %s", System.currentTimeMillis() - ss, assetName, dest);
                    } catch (Exception e) {
                        // Any failure is printed and logged with the destination path, for example
                        // an asset name that does not open. This happens after the method has
                        // already returned 0.
                        e.printStackTrace();
                        Logger.error(LOG_TAG, "拷贝失败(估计文件名错误): %s", dest);
                    }
                }
            }).start();
            return 0;
        }
        return -1;
    }

    /**
     * Looks up a mipmap resource id by name in the package of the wrapper's base context. It
     * returns 0 for contexts that are not a ContextWrapper. getIdentifier also returns 0 when no
     * resource matches, so 0 means not found in both cases.
     */
    public static int getMipmapId(@NonNull Context cnxt, String imageName) {
        ContextWrapper cw = (cnxt instanceof ContextWrapper) ? (ContextWrapper) cnxt : null;
        if (cw == null) return 0;
        return cnxt.getResources().getIdentifier(imageName, "mipmap", cw.getBaseContext().getPackageName());
    }

    /**
     * Passes opt, txt and both colours to setLabel with a fixed false flag, then gives the button
     * a transparent background (0x00000000) and zero padding.
     */
    public static lxBtn createLxBtn(@NonNull Context cnxt, ViewGroup subv, boolean opt, String txt, int tnor, int tsel, View.OnClickListener cbk) {
        lxBtn btn = new lxBtn(cnxt);
        btn.setLabel(opt, false, txt, tnor, tsel);
        btn.setBackgroundColor(0x00000000);
        btn.setPadding(0, 0, 0, 0);
        btn.setOnClickListener(cbk);
        if (subv != null) subv.addView(btn);
        return btn;
    }

    public static lxBtnTextView createBtnTextView(@NonNull Context cnxt, ViewGroup subv, int nor, int pressed, CharSequence txt, int gravity, com.almeDor.lxBtnTextView.OnItemClickListener cbk) {
        lxBtnTextView view = new lxBtnTextView(cnxt);
        // The gravity argument is mapped by sign, as in createTextView, before it reaches
        // setContent.
        view.setContent(nor, pressed, txt, gravity < 0 ? Gravity.START | Gravity.CENTER_VERTICAL : gravity > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        view.listener = cbk;
        if (subv != null) subv.addView(view);
        return view;
    }

    public static lxHTextBtn createHTextBtn(@NonNull Context cnxt, ViewGroup subv, int imgid_nor, int imgid_sel, String text, int nor_color, int sel_color, com.almeDor.lxHTextBtn.HTextBtnListener cbk) {
        lxHTextBtn btn = new lxHTextBtn(cnxt);
        // The trailing argument to setTexts is fixed at false, and setImageScale gets 0.9 on both
        // axes.
        btn.setTexts(imgid_nor, imgid_sel, text, nor_color, sel_color, false);
        btn.listener = cbk;
        btn.setImageScale(0.9f, 0.9f);
        if (subv != null) subv.addView(btn);
        return btn;
    }

    /**
     * Unlike most factories here, this adds the slider to sbuv unconditionally, so sbuv must not
     * be null. The same pair spanX0, spanY0 is passed to both setXRange and setYRange, and the
     * slider starts with setbHidden(true).
     */
    public static lxHraeSlider createHraeSlider(Context cnxt, FrameLayout sbuv, float spanX0, float spanY0, lxHraeSlider.Listener cbk) {
        lxHraeSlider hs = new lxHraeSlider(cnxt);
        hs.setXRange(spanX0, spanY0);
        hs.setYRange(spanX0, spanY0);
        hs.setOfst(new lxHraeSlider.Vector2(0.0f, 0.35f));
        hs.listener = cbk;
        hs.upTouchHidden = false;
        hs.setbHidden(true);
        sbuv.addView(hs);
        return hs;
    }

    public static lxImg createImg(@NonNull Context cnxt, ViewGroup subv, boolean opt, int imgid_nor, int imgid_sel, View.OnClickListener cbk) {
        // Same as createClickableImg with clc set to true.
        return createClickableImg(cnxt, subv, opt, imgid_nor, imgid_sel, true, cbk);
    }

    /**
     * opt, both image ids and clc all go to applyState. The listener is attached only when
     * non-null.
     */
    public static lxImg createClickableImg(@NonNull Context cnxt, ViewGroup subv, boolean opt, int imgid_nor, int imgid_sel, boolean clc, View.OnClickListener cbk) {
        lxImg img = new lxImg(cnxt);
        img.applyState(opt, imgid_nor, imgid_sel, clc);
        if (cbk != null) img.setOnClickListener(cbk);
        if (subv != null) subv.addView(img);
        return img;
    }

    public static lxInputView createInputView(@NonNull Context cnxt, ViewGroup subv, lxInputView.InputType t, String defText, String hintText) {
        lxInputView view = new lxInputView(cnxt);
        view.setType(t, defText, hintText);
        if (subv != null) subv.addView(view);
        return view;
    }

    public static lxIptView createIptView(@NonNull Context cnxt, ViewGroup subv, int resid, lxInputView.InputType t, String defText, String hintText) {
        lxIptView ipv = new lxIptView(cnxt);
        // resid is passed to show together with the input type, default text and hint.
        ipv.show(resid, t, defText, hintText);
        if (subv != null) subv.addView(ipv);
        return ipv;
    }

    public static lxLineBtn createLineBtn(@NonNull Context cnxt, ViewGroup subv, String txt, int tnor, int tsel, View.OnClickListener cbk) {
        lxLineBtn btn = new lxLineBtn(cnxt);
        btn.setTextAndColors(txt, tnor, tsel);
        btn.setOnClickListener(cbk);
        btn.setBackgroundColor(0x00000000);
        btn.setPadding(0, 0, 0, 0);
        if (subv != null) subv.addView(btn);
        return btn;
    }

    public static lxLineBtn createDefaultLineBtn(@NonNull Context cnxt, ViewGroup subv, String txt, View.OnClickListener cbk) {
        // Uses opaque black (0xFF000000) as tnor and opaque white (0xFFFFFFFF) as tsel.
        return createLineBtn(cnxt, subv, txt, 0xFF000000, 0xFFFFFFFF, cbk);
    }

    @SuppressWarnings("unused")
    public static lxRlTextBtn createRlTextBtn(@NonNull Context cnxt, ViewGroup subv, String tcap, String vtext, View.OnClickListener cbk) {
        lxRlTextBtn btn = new lxRlTextBtn(cnxt);
        btn.setTexts(tcap, vtext);
        if (cbk != null) btn.setOnClickListener(cbk);
        if (subv != null) subv.addView(btn);
        return btn;
    }

    /**
     * Like createHraeSlider, this adds to sbuv unconditionally, so sbuv must not be null.
     */
    public static lxTrimSlider createTrimSlider(Context cnxt, FrameLayout sbuv, lxTrimSlider.ValueListener cbk) {
        lxTrimSlider ts = new lxTrimSlider(cnxt);
        ts.listener = cbk;
        sbuv.addView(ts);
        return ts;
    }

    public static lxVTextBtn createVTextBtn(@NonNull Context cnxt, ViewGroup subv, int imgid, int selid, String caption, int tnor, int tsel, lxVTextBtn.OnTapListener cbk) {
        lxVTextBtn btn = new lxVTextBtn(cnxt);
        btn.setData(imgid, selid, caption, tnor, tsel);
        btn.listener = cbk;
        // setImgSel is given the fixed value 0.7.
        btn.setImgSel(0.7f);
        if (subv != null) subv.addView(btn);
        return btn;
    }

    /**
     * Copies each named asset to root + "/" + name, using the same relative name on both sides. A
     * null context returns at once. With overwrite false, existing files are kept.
     */
    public static void copyAssetFiles(final Context cnxt, final String root, final boolean overwrite, final String... files) {
        if (cnxt == null) return;
        // This thread only launches one copyAssetFile thread per name, so the files may finish in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null root throws here, and the exception is caught below; no copy starts.
                    File dens = new File(root);
                    Logger.debug(LOG_TAG, "onCheckPdfFileCopy: %s", dens.getAbsolutePath());
                    for (String af : files)
                        ViewFactory.copyAssetFile(cnxt, af, dens.getAbsolutePath() + "/" + af, overwrite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Replaces the view's layout params with new AbsListView.LayoutParams of the given size,
     * dropping any margins the view had. The int casts truncate toward zero, so 120.9 becomes 120.
     */
    public static void setViewSize(float dw, float dh, View view) {
        if (view == null) return;
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams((int) dw, (int) dh);
        view.setLayoutParams(params);
    }

    /**
     * Sets the size and places the view at left margin dx and top margin dy, with the right and
     * bottom margins set to 0. A view without params gets new FrameLayout.LayoutParams. Existing
     * params that are not MarginLayoutParams leave the view unchanged.
     */
    public static void setViewFrame(float dx, float dy, float dw, float dh, View view) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) params = new FrameLayout.LayoutParams((int) dw, (int) dh);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mparams = (ViewGroup.MarginLayoutParams) params;
            mparams.width = (int) dw;
            mparams.height = (int) dh;
            mparams.setMargins((int) dx, (int) dy, 0, 0);
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets only the width and height, keeping any existing margins. It creates
     * FrameLayout.LayoutParams when the view has none. Params that are not MarginLayoutParams
     * leave the view unchanged.
     */
    public static void resizeView(float dw, float dh, View view) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams((int) dw, (int) dh);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mparams = (ViewGroup.MarginLayoutParams) params;
            mparams.width = (int) dw;
            mparams.height = (int) dh;
            view.setLayoutParams(params);
        }
    }

    /**
     * Single-range form of setColorSpans with the same bounds rule. For example, "Hello" with 1..4
     * colours "ell", while 1..6 or 4..4 leaves the plain text.
     */
    public static void highlightText(TextView tv, String text, int start, int end, int color) {
        if (tv == null) return;
        tv.setText(text);
        if (TextUtils.isEmpty(text)) return;
        int len = text.length();
        if (start >= 0 && start < end && end <= len) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            SpannableStringBuilder span = new SpannableStringBuilder(text);
            span.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(span);
        }
    }
}
