package link.zhidou.free.talk.screentranslation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.log.LogUtils;

/**
 * Keep-alive service for screen translation.
 * <p>
 * It stays running while screen translation is active; closing the app
 * from the recent-apps list stops the {@link ScreenTranslationController}.
 */
public class ScreenTranslationKeepAliveService extends Service implements IDefaultLogTool {

    /** No binding is needed. */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported, so this always returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(getLogTag(), "onStartCommand");
        // START_STICKY lets the system restart the service after killing it.
        return START_STICKY;
    }

    /**
     * When the user swipes the app away from the recent-apps list, stop
     * the screen translation controller and store the switch as off.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtils.d(getLogTag(), "onTaskRemoved -> stop ScreenTranslationController");
        // Translation is stopped before the default handling, while the service is still alive.
        ScreenTranslationController.getInstance().disableTranslation();
        LanguagePrefs.setScreenTranslationEnabled(this, false);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public String getLogTag() {
        return "ScreenTranslationKeepAliveService";
    }
}
