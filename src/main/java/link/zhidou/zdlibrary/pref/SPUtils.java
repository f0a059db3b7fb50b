/*
 * Wraps one private preferences file, "zd_prefs", opened through the application context so any
 * context reaches the same store. Typed getters and putters map to SharedPreferences directly; get
 * picks the typed read from the runtime type of its default. Writes use apply, so the in-memory
 * value changes at once and the disk write happens in the background.
 */
package link.zhidou.zdlibrary.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public final class SPUtils {
    private static final String NAME = "zd_prefs";

    private SPUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // The application context makes every caller share the same file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads a value of the type of {@code def}.
     */
    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = sp(context);
        // The default's type chooses the read, e.g. 0 reads an int and 0L a long; a value stored
        // under another type makes SharedPreferences throw ClassCastException.
        if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        }
        // Any other default, such as a Double, is read as a string with its text as default; a
        // null default reads a string with null default.
        return sp.getString(key, def == null ? null : String.valueOf(def));
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply does not report failure; use it for values that may be lost if the process dies
        // right after.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
