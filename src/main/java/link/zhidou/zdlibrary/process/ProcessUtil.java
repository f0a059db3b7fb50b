/*
 * Finds the current process name to tell whether code runs in the app's main process.
 */
package link.zhidou.zdlibrary.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Process queries.
 */
public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * True in the app's main process, whose name is the package name.
     */
    public static boolean isHostProcess(Context context) {
        // The package name is the receiver, so a null process name gives false rather than an
        // exception.
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 the name comes from the static Application.getProcessName.
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null; each call fetches a fresh list.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // The entry whose pid matches this process gives the name.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // No match gives null, so isHostProcess answers false.
        return null;
    }
}
