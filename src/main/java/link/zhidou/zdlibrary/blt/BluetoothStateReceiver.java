/*
 * Keeps a single receiver per application context and forwards each Bluetooth broadcast it gets to
 * every registered listener: adapter state, connection, ACL, bond and discovery. from builds and
 * registers the receiver on first use, under a lock with a double check. add and remove manage a
 * copy-on-write listener list, and onReceive reads the extras of each action and calls the
 * matching listener method. All listener methods have default bodies, so a listener overrides only
 * the events it needs.
 */
package link.zhidou.zdlibrary.blt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the system's Bluetooth broadcasts (adapter state, profile connection, ACL, bond,
 * discovery) to its listeners; one instance per process, registered on the application context.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    /**
     * Volatile, so the unlocked first check in from sees a fully built receiver published by
     * another thread.
     */
    private static volatile BluetoothStateReceiver sInstance;

    /**
     * Copy-on-write, so onReceive can iterate while listeners are added or removed, even from
     * inside a callback, without ConcurrentModificationException; each change copies the list.
     */
    private final List<OnBluetoothStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Context mAppCxt;

    private BluetoothStateReceiver(Context appCxt) {
        mAppCxt = appCxt;
    }

    /**
     * The application's receiver, registered for the Bluetooth broadcasts on first use.
     */
    public static BluetoothStateReceiver from(Context context) {
        Context appCxt = context.getApplicationContext();
        // A new receiver is built when none exists and also when the stored one belongs to a
        // different application context. The check repeats under the lock so that two racing
        // threads build only one.
        if (sInstance == null || sInstance.mAppCxt != appCxt) {
            synchronized (BluetoothStateReceiver.class) {
                if (sInstance == null || sInstance.mAppCxt != appCxt) {
                    BluetoothStateReceiver receiver = new BluetoothStateReceiver(appCxt);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
                    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    filter.addAction(BluetoothDevice.ACTION_FOUND);
                    appCxt.registerReceiver(receiver, filter);
                    sInstance = receiver;
                }
            }
        }
        return sInstance;
    }

    public void addOnBluetoothStateListener(OnBluetoothStateListener listener) {
        // Null and an already present listener are ignored, so adding the same listener twice
        // still gives one call per broadcast.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnBluetoothStateListener(OnBluetoothStateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Read once for all listeners; it is null for adapter-level actions, which carry no device
        // extra.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        for (OnBluetoothStateListener l : mListeners) {
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as BluetoothAdapter.ERROR, for both the new and the
                    // previous state.
                    l.onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR),
                            intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR));
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    l.onBluetoothConnectionStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR),
                            intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.ERROR), device);
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // ACL events carry no flags here; the flags argument is always 0.
                    l.onBluetoothACLStateChanged(true, 0, device);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    l.onBluetoothACLStateChanged(false, 0, device);
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    l.onBluetoothBondStateChanged(intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR),
                            intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR), device);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // All three discovery actions share one callback: (true, false, null) means
                    // started, (false, true, null) means finished, and (false, false, device)
                    // means a device was found.
                    l.onBluetoothDiscoveryStateChanged(true, false, null);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    l.onBluetoothDiscoveryStateChanged(false, true, null);
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    l.onBluetoothDiscoveryStateChanged(false, false, device);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Bluetooth state events; each returns whether it was handled (no caller reads it).
     */
    public interface OnBluetoothStateListener {

        /**
         * Each default returns false and does nothing, so a listener can leave out the events it
         * does not handle.
         */
        default boolean onBluetoothStateChanged(int state, int prevState) {
            return false;
        }

        default boolean onBluetoothConnectionStateChanged(int state, int prevState, BluetoothDevice device) {
            return false;
        }

        default boolean onBluetoothACLStateChanged(boolean isConnected, int flags, BluetoothDevice device) {
            return false;
        }

        default boolean onBluetoothBondStateChanged(int state, int prevState, BluetoothDevice device) {
            return false;
        }

        default boolean onBluetoothDiscoveryStateChanged(boolean isStarted, boolean isFinished, BluetoothDevice device) {
            return false;
        }
    }
}
