/*
 * Forwards each device event (scan start and stop, found, lost, connect, login, messages, errors)
 * to every live callback in a list of weak references that the caller supplies. Null lists, null
 * references and references whose callbacks are gone are skipped. The connect-failed, login-failed
 * and message dispatchers combine the callbacks' boolean results so the caller learns whether any
 * of them handled the event. The class keeps no state of its own, and the dispatchers walk the
 * caller's list with its own iterator. The notify methods are per-callback defaults that never
 * touch their arguments.
 */
package app.device;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.ref.ComparableWeakRef;

/**
 * Fans out device state events to weakly referenced {@link OnDeviceStateCallback}s.
 */
public final class DeviceCallbackDispatcher {

    /**
     * A null list counts as having no listeners, so the method returns without doing anything. The
     * same guard opens every dispatcher below.
     */
    public static void dispatchScanStart(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            // A list entry may be null, or its callback may already have been collected. Both
            // cases give a null callback, which is skipped instead of being called.
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceScanStart(deviceType);
        }
    }

    public static void dispatchScanStop(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceScanStop(deviceType);
        }
    }

    /**
     * @return {@code true} if any callback returned {@code true} (handled).
     */
    public static boolean dispatchConnectFailed(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs,
            String deviceType,
            BluetoothDevice dev,
            ErrBody errBody) {
        // The result starts as false, so a null list, an empty list or a list of cleared
        // references reports the failure as not handled.
        boolean callBackRet = false;
        if (refs == null) return callBackRet;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback == null) continue;
            // The non-short-circuit |= still calls every later callback after one has returned
            // true. For example, results false, true, false give true, and all three callbacks
            // run.
            callBackRet |= callback.onDeviceConnectFailed(deviceType, dev, errBody);
        }
        return callBackRet;
    }

    public static void dispatchConnectStart(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType, BluetoothDevice dev) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceConnectStart(deviceType, dev);
        }
    }

    public static void dispatchConnected(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType, BluetoothDevice dev) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceConnected(deviceType, dev);
        }
    }

    public static void dispatchDisconnected(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType, BluetoothDevice dev) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceDisConnected(deviceType, dev);
        }
    }

    public static void dispatchDeviceFound(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType, BluetoothDevice dev) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceFound(deviceType, dev);
        }
    }

    /**
     * This works like dispatchConnectFailed. The result is true if at least one live callback
     * returns true from onDeviceLoginFailed, and every live callback is still invoked.
     */
    public static boolean dispatchLoginFailed(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs,
            String deviceType,
            BluetoothDevice dev,
            ErrBody errBody) {
        boolean callBackRet = false;
        if (refs == null) return callBackRet;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback == null) continue;
            callBackRet |= callback.onDeviceLoginFailed(deviceType, dev, errBody);
        }
        return callBackRet;
    }

    /**
     * The LoginResult object is passed unchanged to each callback in list order, so a callback
     * that changes it affects the callbacks after it.
     */
    public static void dispatchLoginResult(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs,
            String deviceType,
            BluetoothDevice dev,
            LoginResult loginResult) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceLoginResult(deviceType, dev, loginResult);
        }
    }

    public static void dispatchLoginStart(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType, BluetoothDevice dev) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceLoginStart(deviceType, dev);
        }
    }

    /**
     * Unlike the other dispatchers, this one takes no device type, because onDeviceLost receives
     * only the device.
     */
    public static void dispatchDeviceLost(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, BluetoothDevice dev) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceLost(dev);
        }
    }

    /**
     * @return {@code true} if any callback consumed the message.
     */
    public static boolean dispatchMessage(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs,
            String deviceType,
            BluetoothDevice device,
            UUID service,
            UUID characteristic,
            byte[] data) {
        // The result stays false unless some live callback consumes the message, so with no live
        // callbacks the caller sees the message as unconsumed.
        boolean callBackRet = false;
        if (refs == null) return callBackRet;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback == null) continue;
            // The result is kept in its own variable so it can be logged for this particular
            // callback before it is merged into the combined result.
            boolean fromCallback =
                    callback.onDeviceMessage(deviceType, device, service, characteristic, data);
            if (fromCallback) {
                // One debug line is written for each callback that returns true, so two
                // intercepting callbacks produce two lines. The data length is logged as 0 when
                // the data is null, which avoids reading length from a null array.
                LogUtils.d(
                        OnDeviceStateCallback.class.getSimpleName(),
                        "onDeviceMessage INTERCEPTED by "
                                + callback.getClass().getName()
                                + ", deviceType=" + deviceType
                                + ", service=" + service
                                + ", characteristic=" + characteristic
                                + ", dataLen=" + (data == null ? 0 : data.length));
            }
            // Consuming the message does not stop dispatch. Later callbacks still receive the same
            // service, characteristic and byte array.
            callBackRet |= fromCallback;
        }
        return callBackRet;
    }

    /**
     * This is a void dispatcher, so callbacks cannot report the not-found event as handled.
     */
    public static void dispatchDeviceNotFound(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType, ErrBody errBody) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceNotFound(deviceType, errBody);
        }
    }

    /**
     * Scan errors are only broadcast. Each live callback gets the same ErrBody, and nothing comes
     * back to the caller.
     */
    public static void dispatchScanError(
            List<ComparableWeakRef<OnDeviceStateCallback>> refs, String deviceType, ErrBody errBody) {
        if (refs == null) return;
        for (ComparableWeakRef<OnDeviceStateCallback> ref : refs) {
            OnDeviceStateCallback callback = ref == null ? null : ref.get();
            if (callback != null) callback.onDeviceScanError(deviceType, errBody);
        }
    }

    /**
     * Default handlers for a single callback: each does nothing, and the boolean ones report the
     * event as not handled.
     */
    public static void notifyScanStart(OnDeviceStateCallback cb, String type) {}

    /**
     * None of these defaults reads cb, so passing a null callback is accepted without error.
     */
    public static void notifyScanStop(OnDeviceStateCallback cb, String type) {}

    public static void notifyDeviceFound(OnDeviceStateCallback cb, String type, BluetoothDevice dev) {}

    public static void notifyDeviceLost(OnDeviceStateCallback cb, BluetoothDevice dev) {}

    public static void notifyConnectStart(OnDeviceStateCallback cb, String type, BluetoothDevice dev) {}

    public static void notifyConnected(OnDeviceStateCallback cb, String type, BluetoothDevice dev) {}

    public static void notifyDisconnected(OnDeviceStateCallback cb, String type, BluetoothDevice dev) {}

    public static boolean notifyConnectFailed(
            OnDeviceStateCallback cb, String type, BluetoothDevice dev, ErrBody errBody) {
        // Returning false means the default never claims a connect failure. If these defaults feed
        // a combined result like dispatchConnectFailed's, they leave that result unchanged.
        return false;
    }

    public static void notifyLoginStart(OnDeviceStateCallback cb, String type, BluetoothDevice dev) {}

    public static void notifyLoginResult(
            OnDeviceStateCallback cb, String type, BluetoothDevice dev, LoginResult loginResult) {}

    public static boolean notifyLoginFailed(
            OnDeviceStateCallback cb, String type, BluetoothDevice dev, ErrBody errBody) {
        // As with notifyConnectFailed, false leaves the login failure not handled.
        return false;
    }

    public static boolean notifyMessage(
            OnDeviceStateCallback cb,
            String type,
            BluetoothDevice dev,
            UUID service,
            UUID characteristic,
            byte[] data) {
        // False means the message is not consumed. The data array is never read, so a null array
        // is also accepted.
        return false;
    }

    public static void notifyScanError(OnDeviceStateCallback cb, String type, ErrBody errBody) {}

    /**
     * This default does nothing, like the other void notify methods, and ignores the type and the
     * ErrBody.
     */
    public static void notifyDeviceNotFound(OnDeviceStateCallback cb, String type, ErrBody errBody) {}
}
