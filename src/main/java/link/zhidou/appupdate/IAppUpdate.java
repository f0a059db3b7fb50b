package link.zhidou.appupdate;

import android.content.Context;

import app.update.UpdatePrefs;

/**
 * An app update checker, with the time before which no update prompt is shown.
 */
public interface IAppUpdate {

    /**
     * The time (ms) before which the update prompt is not shown again; 0 when never set.
     */
    default long getNotShowBeforeTime(Context context) {
        return UpdatePrefs.getNotShowBeforeTime(this, context);
    }

    /**
     * Keeps the update prompt hidden until the given time (ms).
     */
    default void setNotShowBeforeTime(Context context, long time) {
        UpdatePrefs.setNotShowBeforeTime(this, context, time);
    }
}
