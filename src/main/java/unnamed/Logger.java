/*
 * Formats a printf-style message with English locale rules and hands it to android.util.Log under
 * the given tag. Every public method goes through format and differs only in the Log priority it
 * uses: info, debug, verbose, warn or error.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

/** printf-style logging by tag, onto android.util.Log. */
public final class Logger {

    private Logger() {
    }

    /**
     * Never throws on a bad pattern. A null pattern yields "null", and with no arguments the
     * pattern is returned unformatted, so a lone % survives. A mismatch makes String.format throw,
     * and the raw pattern is returned instead.
     */
    static String format(String fmt, Object... a) {
        if (fmt == null) return "null";
        if (a == null || a.length == 0) return fmt;
        try {
            return String.format(Locale.ENGLISH, fmt, a);
        } catch (RuntimeException e) {
            return fmt;
        }
    }

    public static void log(String tag, String fmt, Object... a) { Log.i(tag, format(fmt, a)); }

    public static void logf(String tag, String fmt, Object... a) { Log.i(tag, format(fmt, a)); }

    public static void print(String tag, String fmt, Object... a) { Log.i(tag, format(fmt, a)); }

    public static void info(String tag, String fmt, Object... a) { Log.i(tag, format(fmt, a)); }

    public static void d(String tag, String fmt, Object... a) { Log.d(tag, format(fmt, a)); }

    public static void debug(String tag, String fmt, Object... a) { Log.d(tag, format(fmt, a)); }

    public static void verbose(String tag, String fmt, Object... a) { Log.v(tag, format(fmt, a)); }

    public static void warn(String tag, String fmt, Object... a) { Log.w(tag, format(fmt, a)); }

    public static void error(String tag, String fmt, Object... a) { Log.e(tag, format(fmt, a)); }
}
