package app.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import link.zhidou.zdlibrary.bean.ValuePair;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * Persistence for the previously connected device.
 *
 * <p>Stored value encoding: {@code "<deviceType>,<mac>"}.
 */
public final class PrevDevicePrefs {

    private static final String KEY_PREV_CONNECTED = "DM_KEY_PREV_CONNECTED_DEVICE";

    /** Returns {@code (deviceType, BluetoothDevice)} pair, or {@code null} if no saved device. */
    public static ValuePair<String, BluetoothDevice> getPrevConnectedDevice(Context context) {
        String prev = SPUtils.getString(context, KEY_PREV_CONNECTED, "");
        // A missing or empty value means no device was saved.
        if (TextUtils.isEmpty(prev)) return null;
        String[] split = prev.split(",");
        // A value without a comma fails on split[1], and a malformed MAC makes getRemoteDevice
        // throw IllegalArgumentException. Either way the stored value is removed, so later reads
        // return null at once.
        try {
            BluetoothDevice device = BluetoothDeviceUtil.getAdapter(context)
                    .getRemoteDevice(split[1]);
            return new ValuePair<>(split[0], device);
        } catch (Exception e) {
            clearPrevConnectedDevice(context);
            return null;
        }
    }

    /** Persist the most recently connected device. */
    public static void savePrevConnectedDevice(
            Context context, String deviceType, BluetoothDevice device) {
        // deviceType must not contain a comma, because reading splits on it and takes only the
        // first two parts.
        SPUtils.putString(context, KEY_PREV_CONNECTED, deviceType + "," + device.getAddress());
    }

    public static void clearPrevConnectedDevice(Context context) {
        SPUtils.remove(context, KEY_PREV_CONNECTED);
    }
}
