package link.zhidou.appupdate;

import app.update.UpdateCallbacks;

/**
 * The result of an update check; may be called off the UI thread.
 */
public interface CheckUpdateCallback {

    /**
     * The check finished.
     *
     * @return true when the callback handled the result itself
     */
    boolean onCheckUpdateFinished(boolean hasUpdate, boolean mustUpdate, String latestVersion, String desc);

    /**
     * The result code and message of the check; does nothing by default.
     */
    default void reportCheckResult(int code, String message) {
        UpdateCallbacks.reportCheckResult(this, code, message);
    }
}
