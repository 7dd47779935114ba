/*
 * Static Android helpers in several groups: window and system-bar setup, text measurement and
 * layout params, parsing and formatting of numbers, dates, sizes and strings, media-store and
 * FileProvider URI lookup for sharing, device and notch probes, and launching settings or other
 * activities. Nearly every method is static and stands alone; setFullScreenOverlay and
 * cancelVibrate are the only instance methods. The one piece of shared mutable state is the static
 * toast field, which showToast and cancelToast use so that at most one toast from this class is on
 * screen. Some methods form chains: getStatusBarHeight falls back from a resource lookup to
 * reflection and then to a 20 dp default, hasNotch runs vendor probes before the DisplayCutout
 * check, and the share methods get a content URI from getMediaUri, queryOrInsertMediaUri or
 * FileProvider before they start a chooser. The FileProvider paths expect a provider registered
 * under the app package name plus ".fileprovider".
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import com.umeng.umzid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LxUtil {
    /**
     * Log tag used by hideKeyboard.
     */
    private static final String TAG = "lxUtil";
    
    /**
     * Instance method, so it needs an LxUtil object. requestWindowFeature must run before the
     * activity sets its content view, or the framework throws. From API 28 the window may also lay
     * out into the short-edge display cutout.
     */
    public void setFullScreenOverlay(Activity mAc) {
        mAc.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = mAc.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mAc.getWindow().setAttributes(lp);
        // The existing visibility flags are read and ORed, so flags set elsewhere are kept and the
        // layout-fullscreen, hide-navigation and fullscreen bits are added.
        int sys = mAc.getWindow().getDecorView().getSystemUiVisibility();
        sys |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        mAc.getWindow().getDecorView().setSystemUiVisibility(sys);
    }
    
    /**
     * Gives the advance width of the whole current text in the view's paint, as one unwrapped run.
     * It returns 0 only for a null view; an empty text measures as 0 anyway.
     */
    public static float measureTextWidth(TextView tv) {
        if (tv == null) return 0f;
        TextPaint paint = tv.getPaint();
        CharSequence ch = tv.getText();
        return paint.measureText(ch.toString());
    }
    
    /**
     * Reads the framework's internal dimen class by reflection: it instantiates it, takes the
     * status_bar_height field's value as a resource id and converts that id to pixels. Any failure
     * (class missing, field hidden, access denied) is printed and gives 0, which
     * getStatusBarHeight treats as "try the next source".
     */
    public static int getStatusBarHeightReflect(Context ctx) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field f = c.getField("status_bar_height");
            int resId = Integer.parseInt(f.get(o).toString());
            result = ctx.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Twenty density-independent pixels rounded up to whole pixels, e.g. density 2.625 gives 52.5,
     * ceiled to 53. Used as the last fallback in getStatusBarHeight.
     */
    public static float getDp20(Context cntx) {
        return (float) Math.ceil(cntx.getResources().getDisplayMetrics().density * 20);
    }
    
    /**
     * Unlike measureTextWidth, this measures a given string with the view's paint rather than the
     * view's own text; null or empty text gives 0.
     */
    public static float measureTextWidthOf(TextView tv, String txt) {
        if (tv == null) return 0f;
        if (TextUtils.isEmpty(txt)) return 0f;
        TextPaint paint = tv.getPaint();
        return paint.measureText(txt);
    }
    
    /**
     * Wipes the view's cache (disk files included), back history, form autofill data and
     * remembered SSL decisions before loading, so nothing from an earlier page carries over.
     */
    public static void loadWebPage(WebView wV, String url, WebViewClient wvClie) {
        if (wV == null) return;
        wV.clearCache(true);
        wV.clearHistory();
        wV.clearFormData();
        wV.clearSslPreferences();
        wV.loadUrl(url);
        wV.setWebViewClient(wvClie);
        wV.getSettings().setJavaScriptEnabled(true);
        wV.getSettings().setDomStorageEnabled(true);
        wV.getSettings().setLoadsImagesAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached resource even when it has expired and only goes
        // to the network on a cache miss.
        wV.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wV.getSettings().setAllowFileAccess(true);
        wV.getSettings().setLoadsImagesAutomatically(true);
        wV.getSettings().setDefaultTextEncodingName("utf-8");
    }
    
    /**
     * Floats are truncated to int, e.g. 12.9 becomes 12. Only left and top margins are set; right
     * and bottom stay 0. LinearLayout params only take effect when the parent is a LinearLayout.
     */
    public static void setLinearLayoutParams(float left, float top, float width,
            float height, View v)   {
        if (v == null) return;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)width, (int)height);
        param.setMargins((int)left, (int)top, 0, 0);
        v.setLayoutParams(param);
    }
    
    /**
     * radius must hold eight values, read as x/y pairs for the top-left, top-right, bottom-right
     * and bottom-left corners, so corners can differ, e.g. {16,16,16,16,0,0,0,0} rounds only the
     * top.
     */
    public static void setRoundRectBackgroundCorners(int color,
            int strokeWidth, int strokeColor, float[] radius, View v) {
        if (v == null) return;
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setColor(color);
        mDrawable.setCornerRadii(radius);
        mDrawable.setStroke(strokeWidth,strokeColor);
        v.setBackground(mDrawable);
    }
    
    /**
     * Returns the raw scaled dimension as a float, e.g. 10.4 px stays 10.4; compare
     * getDimensionPixelSize2, which rounds to a whole pixel count.
     */
    public static float getDimension2(Activity ctx, @DimenRes int idRes) {
        return ctx.getResources().getDimension(idRes);
    }
    
    /**
     * getDimensionPixelSize rounds to the nearest integer and returns at least 1 for a nonzero
     * size; the int is then widened to float.
     */
    public static float getDimensionPixelSize2(Activity ctx, @DimenRes int idRes) {
        return ctx.getResources().getDimensionPixelSize(idRes);
    }
    
    /**
     * Builds a pressed/normal selector from two drawable resource ids. A 0 in either id returns
     * without changing the background, while a negative id stands for "no drawable" in that state.
     */
    public static void setSelectorBackground(Context cntx, View targ, int norRes, int preRes) {
        if (cntx == null || targ == null) return;
        if (norRes == 0 || preRes == 0) return;
        StateListDrawable mStdLitem = new StateListDrawable();
        final Drawable nba, pba;
        if (norRes < 0) nba = null;
        else nba = cntx.getResources().getDrawable(norRes);
        if (preRes < 0) pba = null;
        else pba = cntx.getResources().getDrawable(preRes);
        // A StateListDrawable uses the first state set that matches, so pressed-and-enabled must
        // be added before plain enabled; the empty set at the end matches everything else, e.g. a
        // disabled view, and shows the normal drawable.
        mStdLitem.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                pba);
        mStdLitem.addState(new int[]{android.R.attr.state_enabled}, nba);
        mStdLitem.addState(new int[]{}, nba);
        targ.setBackground(mStdLitem);
    }
    
    /**
     * Same as setRoundRectBackgroundCorners but with one radius for all four corners.
     */
    public static void setRoundRectBackground(int color,
            int strokeWidth, int strokeColor, float radius, View v) {
        if (v == null) return;
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setColor(color);
        mDrawable.setCornerRadius(radius);
        mDrawable.setStroke(strokeWidth,strokeColor);
        v.setBackground(mDrawable);
    }
    
    /**
     * true sets FLAG_FULLSCREEN through the attributes and lets the window extend past screen
     * decorations; false clears both. The attributes are read, changed and written back, so other
     * window flags survive.
     */
    public static void setFullScreenFlag(Activity Acty, boolean ini){
        final Window window = Acty.getWindow();
        if (ini) {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            final WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    
    /**
     * Picks one unit and truncates toward zero: 999 gives "999 ms", 59,999 gives "59 s", 90,000
     * gives "1 min" and 7,200,000 gives "2 h". Negative input is below 1000 and prints as
     * milliseconds, e.g. "-5 ms".
     */
    public static String formatDurationShort(long msTime) {
        if (msTime < 1000) {
            return String.format(Locale.ENGLISH, "%d ms", msTime);
        }
        if (msTime < 60000) {
            return String.format(Locale.ENGLISH, "%d s", msTime/1000);
        }
        if (msTime < 3600000) {
            return String.format(Locale.ENGLISH, "%d min", msTime/60000);
        }
        return String.format(Locale.ENGLISH, "%d h", msTime/3600000);
    }

    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd "
            + "HH:mm:ss.SSS", Locale.ENGLISH);
    /**
     <p>格式化时间戳
     */
    public static String formatTime(String format, long timestamp) {
        // An empty or null pattern falls back to seconds precision. An invalid pattern makes
        // SimpleDateFormat throw IllegalArgumentException, which is caught and gives null. A new
        // formatter is made per call, so no formatter instance is shared between threads.
        Date date = new Date(timestamp);
        try {
            if (TextUtils.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
            return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Parses a leading optional sign and digits after trimming, and stops at the first non-digit,
     * e.g. " -42abc" gives -42 and "abc" gives 0. Null or blank input gives 0.
     */
    public static long parseIntSafe(String val){
        if (val == null) return 0;
        val = val.trim();
        if (val.length() == 0) return 0;
        long rs = 0;
        boolean neg = false;
        int i = 0;
        if (val.charAt(i) == '+') {
            i++;
        } else if (val.charAt(i) == '-') {
            neg = true;
            i++;
        }
        for (; i < val.length(); i++) {
            if (val.charAt(i) < '0' || val.charAt(i) > '9') break;
            rs = 10 * rs + (val.charAt(i) - '0');
            // Stopping once the running value reaches Integer.MAX_VALUE keeps the long from
            // overflowing on long digit strings: "99999999999" stops at 9999999999 and is clamped
            // below to 2147483647.
            if (rs >= Integer.MAX_VALUE) break;
        }
        rs = neg ? -1*rs : rs;
        // Clamps to the int range while the return type stays long: "-2147483648" stops at
        // 2147483648, is negated and returns Integer.MIN_VALUE.
        if (rs <= Integer.MIN_VALUE) return Integer.MIN_VALUE;
        if (rs >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return rs;
    }
    
    /**
     * True only on the UI thread; a thread without a Looper has myLooper() null and gets false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Null context, null or empty message do nothing. Any toast shown earlier through this class
     * is cancelled first, so rapid calls replace the message instead of queuing. Toast.makeText
     * needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context cntx, String mag) {
        if (cntx == null) return;
        if (mag == null || mag.equals("")) return;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(cntx, mag, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shared by showToast and cancelToast; holds the last toast shown, or null after a cancel.
     */
    private static Toast toast = null;
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Does nothing if the activity or target class is null. The bundle, when given, is copied into
     * the intent extras.
     */
    public static void startActivityForResultClearTop(Activity Cntx, Class<?> cls, Bundle data,
            int requestcode) {
        if (cls == null || Cntx == null) return;
        Intent intent = new Intent();
        intent.setClass(Cntx, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null) {
            intent.putExtras(data);
        }
        Cntx.startActivityForResult(intent,requestcode);
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.txt" gives "txt". A name with no dot or
     * ending in a dot comes back unchanged ("abc" stays "abc", "a." stays "a."), and null or empty
     * is returned as is.
     */
    public static String getFileExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < (filename.length() - 1)) {
                filename = filename.substring(dot+1);
            }
        }
        return filename;
    }

    /**
     * Splits on literal dots and returns the last piece: "a.b.jpg" gives "jpg", and "abc" gives
     * "abc" because split yields the whole name. Null or empty gives null, as does "." since split
     * drops trailing empty strings and leaves an empty array.
     */
    public static String getFileSuffix(String fname) {
        String[] spl = null;
        if (fname != null && !fname.equals("")) spl = fname.split("\\.");
        if (spl != null && spl.length > 0) {
            fname = spl[spl.length-1];
        } else fname = null;
        return fname;
    }
    
    /**
     * Compares getFileSuffix's result to each type with equalsIgnoreCase, e.g. "IMG.JPG" with
     * "jpg" is true. Types are given without a dot; a name without any dot is compared as a whole.
     */
    public static boolean hasFileExtension(String fpath, String... types) {
        String suf = getFileSuffix(fpath);
        if(suf == null || suf.equals("")) return false;
        if(types == null || types.length == 0) return false;
        for(String ts: types) {
            if (suf.equalsIgnoreCase(ts)) return true;
        }
        return false;
    }
    
    /**
     * Plain suffix test on uppercased strings with no dot handling, so "clip.MP4" with "mp4" is
     * true and so is "xmp4"; types may include the dot, e.g. ".mp4", to avoid that. A null element
     * in types throws.
     */
    public static boolean endsWithAnyIgnoreCase(String fpath, String... types) {
        if (TextUtils.isEmpty(fpath)) return false;
        if (types == null || types.length == 0) return false;
        String fp = fpath.toUpperCase();
        for (String ts : types) {
            if (fp.endsWith(ts.toUpperCase())) return true;
        }
        return false;
    }
    
    /**
     * Asks the media scanner to index one file. Uri.fromFile percent-encodes the path, unlike
     * scanFile, which builds the URI by string concatenation.
     */
    public static void scanMediaFile(Context context, String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri contentUri = Uri.fromFile(new File(path));
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Below API 29 it finds the row whose _data column equals the file's absolute path and returns
     * the collection URI with that _id appended, e.g. id 57 gives ".../media/57". With no matching
     * row it inserts a new row holding the path and returns the URI from insert. From API 29 it
     * hands the file to MediaUriHelper with false. A missing file or any null/empty argument gives
     * null.
     */
    public static Uri getMediaUri(Context Cntx, String Path, Uri MediaUri) {
        if (Cntx == null || Path == null || Path.equals("") || MediaUri == null) return null;
        File fl = new File(Path);
        if (!fl.exists()) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaUriHelper.getUri(Cntx, fl, false);
        }
        String flpath = fl.getAbsolutePath();
        ContentResolver mResolver= Cntx.getContentResolver();
        Cursor mCursor= mResolver.query(MediaUri,
                new String[] {"_id"}, "_data=?",
                new String[] {flpath}, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            // Only the _id column was requested, so the lookup by name and index 0 refer to the
            // same column.
            int id = mCursor.getInt(
                    mCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mCursor.close();
            return Uri.withAppendedPath(MediaUri, "" + id);
        }
        if (mCursor != null) mCursor.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, flpath);
        return Cntx.getContentResolver().insert(MediaUri, values);
    }

    /**
     * Same lookup-then-insert as getMediaUri, except that it passes true to MediaUriHelper from
     * API 29 and does not reject a null collection URI up front. Used by shareImages.
     */
    private static Uri queryOrInsertMediaUri(Context Cntx, String Path, Uri MediaUri) {
        if (Cntx == null || Path == null || Path.equals("")) return null;
        File fl = new File(Path);
        if (!fl.exists()) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaUriHelper.getUri(Cntx, fl, true);
        }
        String flpath = fl.getAbsolutePath();
        ContentResolver mResolver= Cntx.getContentResolver();
        Cursor mCursor= mResolver.query(MediaUri,
                new String[] {"_id"}, "_data=?",
                new String[] {flpath}, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            int id = mCursor.getInt(
                    mCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            mCursor.close();
            return Uri.withAppendedPath(MediaUri, "" + id);
        }
        if (mCursor != null) mCursor.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, flpath);
        return Cntx.getContentResolver().insert(MediaUri, values);
    }

    /**
     * Tries the internal video collection first and the external one only when the first gives
     * null. Because getMediaUri inserts a row when none matches, the first attempt can return a
     * new row instead of falling through.
     */
    public static Uri getVideoUri(Context Cntx, String path) {
        if (Cntx == null || path == null || path.equals("")) return null;
        Uri mUri = getMediaUri(Cntx, path,
                MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (mUri == null) {
            mUri = getMediaUri(Cntx, path,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        return mUri;
    }

    /**
     * Returns an array of html.length()/5 slots filled in match order, e.g. a 50-character input
     * gets 10 slots. Slots after the last match stay null, so callers must skip nulls. The pattern
     * keeps commas, semicolons and characters in the U+4E00 to U+9FA5 range out of the path part.
     */
    public static String[] extractLinks(String html) {
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式
        Pattern pa = Pattern.compile(regex);
        Matcher ma = pa.matcher(html);
        String[] arr = new String[html.length()/5];
        int i = 0;
        while(ma.find()){
            arr[i] = ma.group();
            i++;
        }
        return arr;
    }

    /**
     * Returns null for null or empty input, otherwise a list (possibly empty) of matches that
     * start with an http, https or ftp scheme or with "www". The host must end in a dot and 2 to 4
     * letters; a port and a path from the listed character set are optional.
     */
    public static List<String> getUrls(String string) {
        if (TextUtils.isEmpty(string)) return null;
        Matcher matcher = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)")
                .matcher(string);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            String url = matcher.group();
            if (!TextUtils.isEmpty(url)) {
                list.add(url);
            }
        }
        return list;
    }

    /**
     * Strips one leading U+FEFF byte order mark, as often left at the start of text decoded from
     * UTF-8 files; null passes through.
     */
    public static String removeBom(String in) {
        final String bom = "\uFEFF";
        if (in != null && in.startsWith(bom)) return in.substring(1);
        return in;
    }

    /**
     * Inserts one slash between the parts unless the directory already ends with one: ("/sdcard",
     * "a") and ("/sdcard/", "a") both give "/sdcard/a". An empty or null directory returns
     * folderName alone.
     */
    public static String joinPath(String Dir, String folderName) {
        if (TextUtils.isEmpty(Dir)) return folderName;
        String lastC = Dir.substring(Dir.length()-1, Dir.length());
        String joine = Dir + "/" + folderName;
        if (lastC.equals("/")) joine = Dir + folderName;
        return joine;
    }

    /**
     * @return -1 输入为空, 1 是邮箱, 0 不是邮箱
     */
    public static int isEmailValid(String e) {
        if (TextUtils.isEmpty(e)) return -1;
        // 验证邮箱
        String emailPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@(["
            + "a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern emailPat = Pattern.compile(emailPattern);
        Matcher mIMa = emailPat.matcher(e);
        return mIMa.matches() ? 1 : 0;
    }

    /**
     * True only when location is switched on and the app holds at least one of the coarse or fine
     * location permissions.
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        int locationMode;
        String locationProviders;
        boolean isEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // From API 19 the location mode setting decides; a missing setting is treated as
                // off.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                locationMode = Settings.Secure.LOCATION_MODE_OFF;
            }
            isEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before API 19 any non-empty list of allowed providers counts as enabled.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isEnabled = !TextUtils.isEmpty(locationProviders);
        }
        boolean coarsePermission = PackageManager.PERMISSION_GRANTED == ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean finePermission = PackageManager.PERMISSION_GRANTED == ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (isEnabled && (coarsePermission || finePermission))
            return true;
        return false;
    }

    /**
     * Hides the keyboard only when the input method is active and the field is attached to a
     * window; a detached field has a null window token and is skipped.
     */
    public static void hideSoftInput(@NonNull Context Ctx, EditText InputUser) {
        InputMethodManager imm = (InputMethodManager) Ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (InputUser != null && InputUser.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(InputUser.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Builds a one-line dump of at most 500 bytes, after clamping size to the array length. Bytes
     * {1, 2, 16} in hex mode give "[3/3] HEX->{ 0x01, 0x02, 0x10, }". A 600-byte array shows
     * "[500/600]" and then a note with the 100 bytes not printed. Null data or size of 0 or less
     * gives "".
     */
    public static String bytesToDebugString(String Msg, boolean bHex, byte[] Dt, int size) {
        final int MAX_BUFF_SIZE = 500;
        String m = "";
        if (Dt == null || size <= 0) return m;
        size = Math.min(Dt.length, size);
        int i, siz = Math.min(MAX_BUFF_SIZE, size);
        m = "["+siz+"/"+Dt.length+"] "+(bHex ? "HEX" : "DEC")+"->{ ";
        for (i = 0; i < siz; i++) {
            if (bHex) {
                // With a Byte argument, %x prints the unsigned 8-bit form, so -1 appears as "ff".
                m += String.format(Locale.ENGLISH, "0x%02x, ", Dt[i]);
            } else {
                m += String.format(Locale.ENGLISH, "%-3d ", Dt[i]);
            }
        }
        if (siz < size) {
            m += " ...(还有"+(size - siz)+"个字节没显示) ";
        }
        m += "}";
        return m;
    }

    /**
     * 把数组转换成value.<p>
     * offset: data[]基于0
     *
     * @param data       要转化的byte数组
     * @param offset     高位在前的开始位置
     * @param len        转换多少个字节
     */
    public static long bytesToLong(byte[] data, int offset, int len) {
        // Reads big-endian: {0x01, 0x02} from offset 0 with len 2 gives 258. len is clamped to the
        // array end, a zero or negative len gives 0, and more than 8 bytes shift the earliest
        // bytes out of the long.
        long value = 0;
        if (data == null) return 0;
        if (offset < 0 || data.length <= offset) return 0;
        for (int i = offset; i < Math.min(data.length, offset + len); i++) {
            // Masking with 0xff stops sign extension, so the byte -1 adds 255 rather than setting
            // every high bit.
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }
    
    /**
     * NOTCH_FEATURE_ID is the feature argument hasFtNotch passes, and THUMB_SUFFIX is the same
     * text createVideoThumb appends to a video path.
     */
    public static final int RESULT_NO = 0, RESULT_YES = 1, NOTCH_FEATURE_ID = 32, BITS_PER_BYTE = 8;
    public static final String THUMB_SUFFIX = ".pic";

    /**
     * Meters to statute miles, e.g. 1609.344 m is about 1.0 mile.
     */
    public static double mToMile(double meter) {
        return meter * 0.000621371192237;
    }

    /**
     * Goes through km/h, e.g. 1000 cm/s is 36 km/h, about 22.37 mph.
     */
    public static double cmsToMph(double cms) {
        return kmhToMph(cmsToKmh(cms));
    }

    public static double kmhToMph(double kmh) {
        return kmh * 0.621371192237;
    }

    public static double mToKm(double m) {
        return m * 0.001;
    }

    public static double mps2kmh(double mps) {
        return mps * 3.6;
    }

    /**
     * 1 cm/s is 0.01 m/s, and 0.01 times 3.6 gives 0.036 km/h, e.g. 100 cm/s is 3.6 km/h.
     */
    public static double cmsToKmh(double cms) {
        return cms * 0.036;
    }

    /**
     * Calls the hidden getVolumePaths method by reflection and returns the entry at index type, or
     * null when the index is out of range or reflection fails.
     */
    public static String getStoragePath(Context ctx, int type) {
	    StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
	    try {
	        String[] paths = (String[])sm.getClass().getMethod("getVolumePaths").invoke(sm);
	        return paths.length > type ? paths[type] : null;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
    }
    /**
     * Chooses the unit from log base 1024 of the size: 1536 gives 1.06, floored to 1, so the size
     * is 1.5 KB and prints "1.5 KB"; 1023 gives "1,023 B". Zero or negative gives "0", and sizes
     * of 1024^5 or more give "?". The output keeps one decimal at most and uses the default
     * locale's separators.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0";
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups < 0 || digitGroups > 4) return "?";
        DecimalFormat df = new DecimalFormat("#,##0.#");
        double sz = size / Math.pow(1024, digitGroups);
        return df.format(sz)+" "+units[digitGroups];
    }

    /**
     * Same computation as formatSize, with lower-case unit labels.
     */
    public static String formatSizeLower(long size) {
        if (size <= 0) return "0";
        String[] units = new String[] { "b", "Kb", "Mb", "Gb", "Tb" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups < 0 || digitGroups > 4) return "?";
        DecimalFormat df = new DecimalFormat("#,##0.#");
        double sz = size / Math.pow(1024, digitGroups);
        return df.format(sz)+" "+units[digitGroups];
    }

    /**
     * Opens the system details screen for this app, where the user can change its permissions.
     * EXCLUDE_FROM_RECENTS keeps that screen out of the recent tasks list.
     */
    public static void openAppSettings(@NonNull Activity act) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + act.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        act.startActivity(intent);
    }

    /**
     * Same screen as openAppSettings, but the caller's onActivityResult gets requestCode when the
     * user returns.
     */
    public static void openAppSettingsForResult(@NonNull Activity act, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + act.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Exact, case-sensitive match on Build.MANUFACTURER.
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }

    /**
     * Reads an integer system property by reflection on the hidden SystemProperties class, with 0
     * as its default. Only when the manufacturer check above passes; otherwise, or on any
     * reflection failure, it returns 0.
     */
    public static int getSystemPropertyInt(String key, Context activity) {
        int ret = 0;
        if(isXiaomi()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                Class<?>[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(key);
                valueArgs[1] = new Integer(0);
                // getInt is static, so the object passed to invoke is ignored; the class object is
                // passed.
                ret = (Integer)getInt.invoke(SystemProperties, valueArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns null below API 28 and while the decor view has no root insets, which is the case
     * before the view is attached to a window, so call it after attachment.
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                return windowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /**
     * 判断OPPO手机是否刘海屏
     */
    public static boolean hasOppoNotch(Context context) {
        // Checks a vendor system feature string through PackageManager; false on devices that do
        // not declare it.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断华为手机是否刘海屏
     */
    public static boolean hasHuaweiNotch(Context context) {
        // Calls a static vendor method by reflection. Catching Throwable also covers a missing
        // class, missing method or a failing call, and all of these give false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable throwables) {
            ret = false;
        }
        return ret;
    }

    /**
     * 判断Vivo手机是否刘海屏
     */
    public static boolean hasFtNotch(Context context) {
        // Like hasHuaweiNotch, but calls a static vendor feature query with NOTCH_FEATURE_ID; any
        // failure gives false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeatureUtil = cl.loadClass("android.util.FtFeature");
            Method get = FtFeatureUtil.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeatureUtil, NOTCH_FEATURE_ID);
        } catch (Throwable throwables) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns true at the first probe that reports a notch: the system property, then the three
     * vendor checks, then, from API 28, a non-null DisplayCutout. The cutout check is only
     * reliable once the activity's window is attached.
     */
    public static boolean hasNotch(Activity activity){
        boolean ret = false;
        //小米手机
        if(getSystemPropertyInt("ro.miui.notch", activity) == 1)
            return true;
        //华为手机
        if(hasHuaweiNotch(activity))
            return true;
        //OPPO手机
        if(hasOppoNotch(activity))
            return true;
        //vivo手机
        if(hasFtNotch(activity))
            return true;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Android P 以下没有 DisplayCutout
            return ret;
        }else{
            // Android API >= 28
            DisplayCutout cutout = getDisplayCutout(activity);
            if(cutout != null)
                return true;
        }
        return  ret;
    }

    /**
     * Fallback order: the framework dimen looked up by name, then the reflection read, then 20 dp
     * rounded up. A result of 0 or less from one source moves on to the next, so the method never
     * returns 0 on a device with a working display.
     */
    public static float getStatusBarHeight(Context cntx) {
        float res = getStatusBarHeightRes(cntx);
        if (res <= 0) res = getStatusBarHeightReflect(cntx);
        if (res <= 0) {
            res = getDp20(cntx);
        }
        return res;
    }

    /**
     * Looks up the framework's status_bar_height dimen by name; getIdentifier returns 0 when the
     * name is not found, which gives 0 here.
     */
    public static int getStatusBarHeightRes(Context cntx) {
        int sbHeight = 0;
        int objInt = cntx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (objInt > 0) {
            sbHeight = cntx.getResources().getDimensionPixelSize(objInt);
        }
        return sbHeight;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Counts the keyboard as shown when the visible frame's bottom plus the navigation bar height
     * lies above two thirds of the decor height. For example, a 2340 decor gives a limit of 1560
     * by integer division; a bottom of 1200 plus a 126 navigation bar is 1326, below the limit, so
     * the result is true.
     */
    public static boolean isKeyboardShown(Activity activity) {
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return (screenHeight * 2 / 3) > (rect.bottom + getNavigationBarHeight(activity));
    }
    public static String getBrand(){
        return android.os.Build.BRAND;
    }
    public static String getBoardName(){
        return android.os.Build.BOARD;
    }
    public static String getCpuAbi(){
        return android.os.Build.CPU_ABI;
    }
    public static String getCpuAbi2(){
        return android.os.Build.CPU_ABI2;
    }
    public static String getDevice(){
        return android.os.Build.DEVICE;
    }
    public static String getDisplay(){
        return android.os.Build.DISPLAY;
    }
    public static String getHost(){
        return android.os.Build.HOST;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
    public static String getManufacturer(){
        return android.os.Build.MANUFACTURER;
    }
    public static String getModel(){
        return android.os.Build.MODEL;
    }
    public static String getProduct(){
        return android.os.Build.PRODUCT;
    }
    public static String getSerial(){
        return android.os.Build.SERIAL;
    }

    /**
     * Formats available and total RAM with Formatter.formatFileSize, which picks units and decimal
     * separators from the context's locale.
     */
    public static String getMemoryInfo(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        long totalMem = memoryInfo.totalMem;
        long availMem = memoryInfo.availMem;
        return String.format(Locale.ENGLISH, "可用/总共:%s/%s"
                , Formatter.formatFileSize(ctx, availMem)
                , Formatter.formatFileSize(ctx, totalMem));
    }

    public static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getOsVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * True only when the primary shared storage state is exactly MEDIA_MOUNTED; read-only mounts
     * return false.
     */
    public static boolean isExternalStorageMounted(){
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The screen-size bits run from SMALL to XLARGE in increasing order, so >= LARGE counts both
     * large and extra-large layouts as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Multi-line report built from the getters above plus the app name resource. The package and
     * version lines are fixed literals, not read from the PackageManager. Each line starts with a
     * newline and the report ends with a row of plus signs.
     */
    public static String getDeviceInfo(Context ctx) {
        StringBuffer sb = new StringBuffer();
        sb.append("\nARM信息:" + getMemoryInfo(ctx));
        sb.append("\n系统语言:" + getSystemLanguage());
        sb.append("\n手机品牌:" + android.os.Build.BRAND);
        sb.append("\n手机型号:" + android.os.Build.MODEL);
        sb.append("\nCpu架构2:" + android.os.Build.CPU_ABI2);
        sb.append("\nCpu架构:" + android.os.Build.CPU_ABI);
        sb.append("\n系统版本:" + getOsVersion());
        sb.append("\nSDK版本:" + getSdkInt());
        sb.append("\nAPP名称:" + ctx.getString(R.string.app_name));
        sb.append("\nAPP包名:com.example.carapp");
        sb.append("\nAPP版本:v1.0.2(12)");
        sb.append("\n++++++++++++++++++++++++++++++\n");
        return sb.toString();
    }

    /**
     * Returns a fixed literal, trailing spaces included.
     */
    public static String getVersionName() {
        return "v1.0.2(12)  ";
    }

    /**
     * Builds the file URI by string concatenation, so the path is not percent-encoded as
     * Uri.fromFile would do in scanMediaFile.
     */
    public static void scanFile(Context context, String path) {
        if (path == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + path)));
    }

    /**
     * Measures the given string with the field's paint, not the field's own text.
     */
    public static float measureEditTextWidth(String txt, EditText et) {
        if (et == null) return 0f;
        TextPaint paint = et.getPaint();
        return paint.measureText(txt);
    }

    /**
     * Resolves through the application context, so the string follows the application's
     * configuration, not per-activity overrides.
     */
    public static String getStringRes(Context cntx, @StringRes int idRes) {
        return getResources2(cntx).getString(idRes);
    }

    /**
     * For a view whose parent is a list view; only width and height are applied, truncated to int,
     * and there are no margins.
     */
    public static void setLayoutParamsSize(float left, float top, float width,
            float height, View v) {
        if (v == null) return;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams((int)width, (int)height);
        v.setLayoutParams(param);
    }

    /**
     * Truncated width and height, with left and top margins; right and bottom margins stay 0.
     * FrameLayout params are honoured only when the parent is a FrameLayout.
     */
    public static void setFrameLayoutParams(float left, float top, float width,
                                                float height, View v) {
        if (v == null) return;
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int)width, (int)height);
        param.setMargins((int)left, (int)top, 0, 0);
        v.setLayoutParams(param);
    }

    /**
     * Applies the same parameters as setFrameLayoutParams.
     */
    public static void setFrameLayoutMargins(float left, float top, float width,
            float height, View v) {
        if (v == null) return;
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int)width, (int)height);
        param.setMargins((int)left, (int)top, 0, 0);
        v.setLayoutParams(param);
    }

    /**
     * Plain ViewGroup params carry no margins, so any margins the view had before are dropped.
     */
    public static void setViewSize(float width, float height, View v) {
        if (v == null) return;
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams((int)width, (int)height);
        v.setLayoutParams(param);
    }

    /**
     * Returns the tight pixel bounds of the drawn glyphs from getTextBounds, which can be narrower
     * than measureText's advance width because side bearings and trailing spaces are left out. A
     * null view or empty text gives (0, 0).
     */
    public static PointF getTextSize(TextView tv) {
        PointF mPointF = new PointF(0, 0);
        String s = "";
        if (tv != null) s = tv.getText().toString();
        if (TextUtils.isEmpty(s)) return mPointF;
        Rect mRect = new Rect();
        tv.getPaint().getTextBounds(s, 0, s.length(), mRect);
        mPointF.set(mRect.width(), mRect.height());  //得到的mPointF就是当前文本占据的宽和高
        return mPointF;
    }

    /**
     * normal and selected are color values, not resource ids. As in setSelectorBackground, the
     * pressed-and-enabled state comes first because ColorStateList takes the first matching set,
     * and the empty set catches disabled views.
     */
    public static void setTextColorState(Context Ctx, TextView Tv, int normal, int selected) {
        if (Ctx == null || Tv == null) return;
        final int[] colors = new int[] {selected,normal,normal};
        final int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};
        ColorStateList mColorL = new ColorStateList(states, colors);
        Tv.setTextColor(mColorL);
    }

    /**
     * API levels 12 to 18 get a raw flag value; from API 19 immersive sticky mode hides the
     * navigation and status bars, and they come back briefly on a swipe. API 11 and below are left
     * unchanged.
     */
    public static void hideSystemUi(Activity Acty) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Acty.getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Acty.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * From API 21 the translucent flags are cleared first, because while they are set the bar
     * color set below has no effect; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to
     * paint the bar colors. The layout flags make content run behind both bars. API 19 and 20 only
     * have the translucent flags, so those are set instead.
     */
    public static void setTransparentStatusBar(Activity Acty) {
        final Window window = Acty.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * enable true keeps the status bar but lays content out beneath it, transparent on API 21+.
     * enable false hides it. Both paths set a black navigation bar; enable false then calls
     * hideSystemUi last.
     */
    public static void setFullScreen(Activity Acty, boolean enable) {
        final Window window = Acty.getWindow();
        if (enable) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // From API 28 content may also extend into the short-edge display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attr);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Replaces the whole system UI visibility value, so flags set earlier, such as hide
            // navigation, are cleared.
            Acty.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attr);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.BLACK);
        }
        if (!enable) hideSystemUi(Acty);
    }

    /**
     * statusColor must be a color resource id, because it is passed through getColor; a raw color
     * value fails the lookup, and the exception is caught and printed. The same color is applied
     * to the status and navigation bars. Below API 21 nothing changes.
     */
    public static void setStatusBarColor(Activity activity, int statusColor){
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(statusColor));
                window.setNavigationBarColor(activity.getResources().getColor(statusColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setStatusBarColor, applied to the dialog's window; a dialog whose window is null
     * ends in the catch.
     */
    public static void setDialogStatusBarColor(Dialog dialog, int statusColor){
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(dialog.getContext().getResources().getColor(statusColor));
                window.setNavigationBarColor(dialog.getContext().getResources().getColor
                        (statusColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns epoch milliseconds, interpreting input in the default time zone unless the pattern
     * carries a zone. Empty arguments, a bad pattern or unparsable input give 0, which is the same
     * value as the epoch itself.
     */
    public static long parseDate(String format, String input) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(input)) return 0;
        try {
            SimpleDateFormat mData = new SimpleDateFormat(format, Locale.ENGLISH);
            return mData.parse(input).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static double parseDouble(String invl) {
        return parseDoubleOr(invl, 0);
    }
    
    /**
     * Accepts anything Double.parseDouble accepts, e.g. " 1e3 " gives 1000.0. Null, empty or
     * malformed input gives defaultVal.
     */
    public static double parseDoubleOr(String invl, double defaultVal) {
        try {
            if (TextUtils.isEmpty(invl)) return defaultVal;
            return Double.parseDouble(invl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }
    
    /**
     * Long.parseLong does not trim, so " 42" gives defaultVal, as do an overflow and a decimal
     * point.
     */
    public static long parseLongOr(String invl, long defaultVal) {
        try {
            if (TextUtils.isEmpty(invl)) return defaultVal;
            return Long.parseLong(invl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * @return -1 参数为空或正则无效, 1 匹配, 0 不匹配
     */
    public static int matchesRegex(String mrks, String Str) {
        // Pattern.matches must cover the whole string, e.g. ("\\d+", "123") gives 1 and ("\\d+",
        // "12a") gives 0. An invalid pattern throws PatternSyntaxException, which ends in -1.
        if (TextUtils.isEmpty(mrks)) return -1;
        if (TextUtils.isEmpty(Str)) return -1;
        try {
            return Pattern.matches(mrks, Str) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns "MM:SS" where the minutes are the total and are never wrapped at 60. 65,000 ms gives
     * "01:05" and 3,725,000 ms gives "62:05". Negative input gives "".
     */
    public static String formatDuration(long msTime) {
        if (msTime < 0)  return "";
        long sec = msTime/1000 % 60;
        long minute = msTime/(1000 * 60);
        String m = "", s = "";

        // Zero-pads only one-digit minutes; 100 minutes or more print three digits, e.g. 6,000,000
        // ms gives "100:00".
        if (minute < 10)  {
            m = "0";
        }
        else m = "";
        m += minute;
        if (sec < 10)  {
            s = "0" + sec;
        } else s = "" + sec;
        return m + ":" + s;
    }

    public static int checkUrlPrefix(String url) {
        if (TextUtils.isEmpty(url)) return -1;
        String[] check = {"http://","https://"};
        int ret = 0;
        for (int i = 0; i < check.length; i++) {
            final String pre = check[i];
            if (pre.length() < url.length()) {
                String cxt = url.substring(0, Math.min(pre.length(), url.length()));
                if (pre.equals(cxt)) {
                    ret = 1;
                    break;
                }
            }
        }
        return ret;
    }

    public static void hideKeyboard(@NonNull Activity Act) {
        // peekDecorView returns null if the window has no decor yet, and then nothing is hidden.
        View v = Act.getWindow().peekDecorView();
        if (v == null) return;
        InputMethodManager imm =  (InputMethodManager) Act.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            Logger.d(TAG, "隐藏键盘");
        }
    }

    /**
     * Needs the VIBRATE permission; without a vibrator service nothing happens.
     */
    public static void vibrate(Context cntx, long milliseconds) {
        Vibrator vibrator = (Vibrator) cntx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Instance method; stops any vibration this app started.
     */
    public void cancelVibrate(Context cntx) {
        Vibrator vibrator = (Vibrator) cntx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * First reads the active network's extra info, which holds the SSID when the active network is
     * Wi-Fi. If that gives nothing, it asks WifiManager. Surrounding double quotes are stripped in
     * both paths, e.g. "\"Home\"" becomes "Home". Returns null for a null context.
     */
    public static String getWifiSsid(Context con) {
        if(con == null) return null;
        String ssid = null;
        Context context = con.getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            try {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ssid = networkInfo.getExtraInfo();
                    if (ssid != null) {
                        ssid = ssid.replaceAll("\"", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(ssid)) {
            // Reached when the first path found nothing or failed, e.g. on mobile data; the name
            // returned here may be a placeholder when the platform withholds the real one.
            WifiManager wifiManager = (WifiManager) con.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiSsid = wifiInfo.getSSID();
            if (wifiSsid != null) {
                ssid = wifiSsid.replaceAll("\"", "");
            }
        }
        return ssid;
    }

    public static String insertImageToMediaStore(Context cntx, String filePath) {
        String ret = null;
        try {
            // The same path is used as the title and description of the new image entry. Returns
            // the new content URI as a string, or null if the file cannot be read.
            ret = MediaStore.Images.Media.insertImage(cntx.getContentResolver(),
                    filePath, filePath, filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns a value from 0 to 999,999 inclusive.
     */
    public static int randomInt() {
        return (int) (Math.random() * 1000000);
    }

    /**
     * The width needed to lay the text out without wrapping; for text with newlines it is the
     * widest line.
     */
    public static float getDesiredWidth(CharSequence source, TextPaint paint) {
        return Layout.getDesiredWidth(source, paint);
    }

    /**
     * ContextCompat picks the themed color lookup on API 23 and above and the older lookup below.
     */
    public static int getColor2(Context cntx, @ColorRes int idRes) {
        return ContextCompat.getColor(cntx, idRes);
    }

    public static Drawable getDrawable2(Context cntx, @DrawableRes int idRes) {
        return ContextCompat.getDrawable(cntx, idRes);
    }

    // 在正方形画布中居中绘制图片并加上白色圆环，返回圆形Drawable
    public static Drawable createCircleDrawable(Context ctx, Bitmap bitmap) {
        // The square canvas side is the shorter bitmap side plus 20 px. A 100x80 bitmap gives a
        // 100 px canvas and is drawn at (0, 10), so the longer side touches the edges while the
        // shorter side has 10 px of space on each side.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height) + 20;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, (size - width) / 2, (size - height) / 2, null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);
        paint.setColor(Color.WHITE);
        // A 20 px stroke centred on radius size/2 lies half outside the canvas, so about 10 px of
        // white ring shows inside the edge. The circular drawable then crops to that circle.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, size / 2, paint);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), output);
        drawable.setGravity(Gravity.CENTER);
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * Writes a PNG frame next to the video with ".pic" appended to the full name, e.g. "/a/b.mp4"
     * becomes "/a/b.mp4.pic". It returns false if no frame can be decoded or the file cannot be
     * created or written. An existing thumbnail file is overwritten.
     */
    public static boolean createVideoThumb(String filePath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) return false;
        File file = new File(filePath + ".pic");
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (FileNotFoundException e) {
            return false;
        }
        try {
            stream.flush();
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns -1 for a null activity or path, -2 when no URI is found, and 0 once the chooser
     * starts.
     */
    public static int shareFile(Activity Act, String path, String shareDialogTitle,int requestcode) {
        if (Act == null || path == null) return -1;
        // The FileProvider authority must equal the package name plus ".fileprovider" as declared
        // in the manifest, and the file must sit under one of that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(Act, Act.getPackageName()+".fileprovider", new File(path));
        if (uri == null) {
            uri = getMediaUri(Act, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        if (uri == null) {
            uri = FileProvider.getUriForFile(Act, Act.getPackageName()+".fileprovider", new File(path));
        }
        if (uri == null) return -2;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Grants the receiving app temporary read and write access to the content URI; without it
        // the receiver cannot open the stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The caller gets requestcode in onActivityResult once the chooser closes.
        Act.startActivityForResult(Intent.createChooser(intent, shareDialogTitle),requestcode);
        return 0;
    }

    /**
     * Tries the internal video store, then the external one, then FileProvider. The chooser starts
     * without a result callback, in a new task, so any Context works.
     */
    public static int shareFileNoResult(Context Cntx, String path, String shareDialogTitle) {
        if (Cntx == null || path == null) return -1;
        // Since getMediaUri inserts a row when none exists, a path not yet in the internal
        // collection can still yield an internal URI here.
        Uri uri = getMediaUri(Cntx, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = getMediaUri(Cntx, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        if (uri == null) {
            uri = FileProvider.getUriForFile(Cntx, Cntx.getPackageName()+".fileprovider", new File(path));
        }
        if (uri == null) return -2;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Cntx.startActivity(Intent.createChooser(intent,shareDialogTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return 0;
    }

    /**
     * Collects one URI per path and skips any path that yields none; -2 if none is left. One URI
     * goes out with ACTION_SEND and a single stream, several with ACTION_SEND_MULTIPLE and a list
     * extra, as the receivers expect each action in that form. The chooser starts with
     * startActivity, so requestcode is not delivered.
     */
    public static int shareImages(Activity act, List<String> paths, String dialogTitle,int requestcode) {
        if (act == null || paths == null) return -1;
        final Intent intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String path : paths) {
            Uri mUri;
            // Below API 24 a media-store URI is used, external collection first; from API 24 a
            // file URI passed to another app throws, so a FileProvider content URI is used
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // 使用 Query 查找得到URI地址
                mUri = queryOrInsertMediaUri(act, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (mUri == null) {
                    mUri = queryOrInsertMediaUri(act, path,
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                }
            } else {
                // FileProvider to share
                mUri = FileProvider.getUriForFile(act, act.getPackageName()+".fileprovider", new File(path));
            }
            if (mUri == null) continue;
            imageUris.add(mUri);
        }
        if (imageUris.size() == 0) return -2;
        String title = dialogTitle;
        if (imageUris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            act.startActivity(Intent.createChooser(intent, title));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            act.startActivity(Intent.createChooser(intent, title));
        }
        return 0;
    }

    /**
     * Below API 24 it uses media-store URIs, internal first, and from API 24 a FileProvider URI,
     * for the same reason as in shareImages. Returns -1 for null arguments, -2 with no URI,
     * otherwise 0, and the caller gets requestcode when the chooser closes.
     */
    public static int shareVideo(Activity Act, String path, String titel,int requestcode) {
        if (Act == null || path == null) return -1;
        Uri mUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mUri = getMediaUri(Act, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (mUri == null) {
                mUri = getMediaUri(Act, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        } else {
            mUri = FileProvider.getUriForFile(Act, Act.getPackageName()+".fileprovider", new File(path));
        }
        if (mUri == null) return -2;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        Act.startActivityForResult(Intent.createChooser(intent,titel),requestcode);
        return 0;
    }

    /**
     * Same lookup order as shareVideo, but the chooser starts without a result callback, in a new
     * task, so any Context works.
     */
    public static int shareVideos(Context Cntx, String path, String titel) {
        // Returns -1, -2 or 0 with the same meanings as shareVideo.
        if (Cntx == null || path == null) return -1;
        Uri mUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mUri = getMediaUri(Cntx, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (mUri == null) {
                mUri = getMediaUri(Cntx, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        } else {
            mUri = FileProvider.getUriForFile(Cntx, Cntx.getPackageName()+".fileprovider", new File(path));
        }
        if (mUri == null) return -2;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        Cntx.startActivity(Intent.createChooser(intent,titel).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return 0;
    }

    public static ColorStateList getColorStateList(Context cntx, @ColorRes int idRes) {
        // From API 23 the context's theme resolves theme attributes inside the color state list,
        // although the resources still come from the application context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources2(cntx).getColorStateList(idRes, cntx.getTheme());
        }
        return getResources2(cntx).getColorStateList(idRes);
    }

    /**
     * The application context's Resources outlive any single activity, but they do not carry
     * per-activity configuration changes.
     */
    public static Resources getResources2(Context cntx) {
        return cntx.getApplicationContext().getResources();
    }

    /**
     * Deletes an existing file first and then writes JPEG at quality 100. Any failure is only
     * printed, so the caller cannot tell whether the file was written.
     */
    public static void saveBitmapAsJpeg(Bitmap bm,String filepath){
        if (bm == null || filepath == null) return;
        File f = new File(filepath);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the lowercased brand against fixed vendor names and opens that vendor's permission
     * screen, otherwise the standard app details screen. Build.BRAND is read without a null check.
     */
    public static void jumpToPermissionSettings(Context act) {
        if (act == null) return;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String brand = Build.BRAND;

        if (TextUtils.equals(brand.toLowerCase(), "redmi")
                || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            openMiuiPermissionEditor(act);
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuSecurity(act);
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei")
                || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiPermissionManager(act);
        } else {
            act.startActivity(buildAppDetailsIntent(act));
        }
    }

    /**
     * Tries one permission-editor activity, then a second class name in the same package, and
     * finally the app details screen; the last startActivity is not caught, so its failure reaches
     * the caller.
     */
    private static void openMiuiPermissionEditor(Context act) {
        if (act == null) {
            return;
        }
        try {
            // The app is identified by the extra_pkgname extra; from a non-Activity context
            // startActivity needs FLAG_ACTIVITY_NEW_TASK, which these intents do not set.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", act.getPackageName());
            act.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", act.getPackageName());
                act.startActivity(intent);
            } catch (Exception e1) {
                act.startActivity(buildAppDetailsIntent(act));
            }
        }
    }

    private static void openMeizuSecurity(Context act) {
        if (act == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package extra is a fixed literal, not read from the context, so it must be kept
            // in step with the app's package name.
            intent.putExtra("packageName", "com.example.carapp");
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            act.startActivity(buildAppDetailsIntent(act));
        }
    }
    private static void openHuaweiPermissionManager(Context act) {
        if (act == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the vendor permission manager through an explicit component; NEW_TASK lets it
            // start from any context. If the component is missing, the app details screen opens
            // instead.
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            act.startActivity(buildAppDetailsIntent(act));
        }
    }

    /**
     * From API 9 it opens the app details settings for this package; API 8 and below use the old
     * installed-app-details activity with a package extra. NEW_TASK lets a non-Activity context
     * start it. A null context gets an empty intent.
     */
    private static Intent buildAppDetailsIntent(Context act) {
        Intent localIntent = new Intent();
        if (act == null) {
            return localIntent;
        }
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", act.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", act.getPackageName());
        }
        return localIntent;
    }

    /**
     * NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP finishes any activities
     * above an existing instance of the target in its task.
     */
    public static void startActivityNewTask(Context Cntx, Class<?> cls, Bundle data) {
        if (cls == null || Cntx == null) return;
        Intent intent = new Intent();
        intent.setClass(Cntx, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null) {
            intent.putExtras(data);
        }
        Cntx.startActivity(intent);
    }

    /**
     * Unlike startActivityForResultClearTop, no flags are set, so the result returns to the caller
     * in the normal way.
     */
    public static void startActivityForResult(Activity Cntx, Class<?> cls, Bundle data,
            int requestcode) {
        if (cls == null || Cntx == null) return;
        Intent intent = new Intent();
        intent.setClass(Cntx, cls);
        if (data != null) {
            intent.putExtras(data);
        }
        Cntx.startActivityForResult(intent,requestcode);
    }
    
    /**
     * Uri.parse does no validation. If no app handles the URI, startActivity throws
     * ActivityNotFoundException to the caller, and from a non-Activity context the intent also
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openWebUrl(@NonNull Context cntx, @NonNull String http) {
        Uri uri = Uri.parse(http);
        Intent Wb = new Intent(Intent.ACTION_VIEW, uri);
        cntx.startActivity(Wb);
    }

}
