/*
 * Reads and writes values in a private SharedPreferences file, FILE_NAME unless a file is given.
 * get picks the typed getter from the default's class, so a value has to be read back with a
 * default of the type it was written with, or SharedPreferences throws a ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences store. A value is kept by its type and read back by the default's
 * type; any other object is kept as its toString().
 */
public final class PrefsUtil {

    public static final String FILE_NAME = "lxPrefs";

    private PrefsUtil() {
    }

    public static Object get(Context ctx, String key, Object def) {
        return get(ctx, FILE_NAME, key, def);
    }

    public static void put(Context ctx, String key, Object v) {
        put(ctx, FILE_NAME, key, v);
    }

    public static Object get(Context ctx, String file, String key, Object def) {
        SharedPreferences sp = ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
        // A null or String default falls through to getString, so get(ctx, key, null) reads a
        // string or null.
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        if (def instanceof Float) return sp.getFloat(key, (Float) def);
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(Context ctx, String file, String key, Object v) {
        SharedPreferences.Editor ed = ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // A null value removes the key, so a later get returns the caller's default; any other
        // object is stored as its toString().
        if (v instanceof Boolean) ed.putBoolean(key, (Boolean) v);
        else if (v instanceof Integer) ed.putInt(key, (Integer) v);
        else if (v instanceof Long) ed.putLong(key, (Long) v);
        else if (v instanceof Float) ed.putFloat(key, (Float) v);
        else if (v == null) ed.remove(key);
        else ed.putString(key, v.toString());
        // apply updates the in-memory map at once and writes to disk in the background, so an
        // immediate get already sees the value.
        ed.apply();
    }
}
