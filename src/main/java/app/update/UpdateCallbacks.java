package app.update;

import link.zhidou.appupdate.CheckUpdateCallback;

/**
 * Default handlers for {@link CheckUpdateCallback}.
 */
public final class UpdateCallbacks {

    /** Default check-result handler; does nothing. */
    public static void reportCheckResult(
            CheckUpdateCallback callback,
            int code,
            String message) {}
}
