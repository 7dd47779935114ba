/*
 * Stores the chosen locale as a language tag and reads it back, with the caller's fallback when
 * none is saved.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/** The app language chosen in the settings, kept in the preferences store. */
public final class LanguageUtil {

    private static final String KEY = "eAppLanguageKey";

    private LanguageUtil() {
    }

    public static Locale getLocale(Context ctx, Locale fallback) {
        String tag = (String) PrefsUtil.get(ctx, KEY, "");
        return TextUtils.isEmpty(tag) ? fallback : Locale.forLanguageTag(tag);
    }

    public static void saveLocale(Context ctx, Locale locale) {
        PrefsUtil.put(ctx, KEY, locale.toLanguageTag());
    }

    public static boolean isSameLocale(Locale a, Locale b) {
        // Only the language is compared, so en-US and en-GB count as the same, and a null on
        // either side never matches.
        return a != null && b != null && a.getLanguage().equals(b.getLanguage());
    }
}
