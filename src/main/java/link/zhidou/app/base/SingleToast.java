/*
 * Toast helper that keeps one static toast and cancels it before showing the next, always on the
 * main thread.
 */
package link.zhidou.app.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one still showing.
 */
public class SingleToast {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        // The application context is kept so the static toast does not hold on to an activity.
        final Context app = context.getApplicationContext();
        Runnable r = () -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(app, text, duration);
            sToast.show();
        };
        // Off the main thread the work is posted to the main looper, so sToast is only touched
        // there and needs no lock.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }
}
