package link.zhidou.zdlibrary.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import link.zhidou.zdlibrary.log.LogUtils;

/**
 * Registers receivers for the app's own broadcasts on every API level.
 */
public final class ReceiverCompat {

    private ReceiverCompat() {
    }

    /**
     * Registers the receiver for these actions, not exported (the app sends them itself).
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters the receiver; a receiver that is not registered is ignored.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.w("unregisterReceiver: " + e.getMessage());
        }
    }
}
