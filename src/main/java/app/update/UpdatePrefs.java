/*
 * Stores one long value under a single preferences key. The key is the same whatever IAppUpdate is
 * passed, so all callers share the value.
 */
package app.update;

import android.content.Context;

import link.zhidou.appupdate.IAppUpdate;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * Persists per-feature update state.
 *
 * <p>This wraps {@link SPUtils}.
 */
public final class UpdatePrefs {

    private static final String KEY_NOT_SHOW_BEFORE = "PREF_NOT_SHOW_BEFORE_TIME";

    public static long getNotShowBeforeTime(IAppUpdate update, Context context) {
        // Returns 0 when no value has been saved.
        return SPUtils.getLong(context, KEY_NOT_SHOW_BEFORE, 0L);
    }

    public static void setNotShowBeforeTime(IAppUpdate update, Context context, long value) {
        SPUtils.putLong(context, KEY_NOT_SHOW_BEFORE, value);
    }
}
