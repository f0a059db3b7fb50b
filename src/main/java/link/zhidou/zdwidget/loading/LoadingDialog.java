package link.zhidou.zdwidget.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A spinner dialog. Used directly, or through the static show/dismiss that keep one per activity
 * and close it after a timeout.
 */
public class LoadingDialog extends Dialog {
    private static final Map<Activity, WeakReference<LoadingDialog>> sDialogs = new WeakHashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context) {
        this(context, 0, 0);
    }

    private LoadingDialog(Context context, int messageRes, int themeRes) {
        super(context, themeRes);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        if (messageRes != 0) {
            TextView tvMessage = new TextView(context);
            tvMessage.setText(messageRes);
            content.addView(tvMessage);
        }
        setContentView(content);
    }

    /**
     * Shows the activity's spinner, replacing one it already shows.
     *
     * @param messageRes text under the spinner, 0 for none
     * @param themeRes   dialog theme, 0 for the default
     * @param timeoutMs  closes itself after this long, 0 or less for never
     * @param dimAmount  how much the screen behind is dimmed (0..1)
     */
    public static void show(Activity activity, int messageRes, int themeRes, boolean cancelable, long timeoutMs, float dimAmount) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss(activity);
        LoadingDialog dialog = new LoadingDialog(activity, messageRes, themeRes);
        dialog.setCancelable(cancelable);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(dimAmount);
        }
        dialog.show();
        sDialogs.put(activity, new WeakReference<>(dialog));
        if (timeoutMs > 0) {
            sHandler.postDelayed(() -> {
                WeakReference<LoadingDialog> ref = sDialogs.get(activity);
                if (ref != null && ref.get() == dialog) {
                    dismiss(activity);
                }
            }, timeoutMs);
        }
    }

    /**
     * Closes the spinner shown for the activity by show(Activity, …).
     */
    public static void dismiss(Activity activity) {
        WeakReference<LoadingDialog> ref = sDialogs.remove(activity);
        LoadingDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
