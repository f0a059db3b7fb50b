/*
 * Static Bluetooth helpers built on the system adapter. They cover permission checks that depend
 * on the SDK level, readable names for bond, connection and profile constants, bond and connection
 * calls made through reflection on hidden BluetoothDevice methods, and a profile test based on
 * advertised UUIDs and device class. Most helpers check hasBluetoothConnectPermission first and
 * return false, "" or an empty list if it fails. getConnectedDevice starts an
 * MConnectDeviceGetter, which asks for a profile proxy. If the proxy disconnects or does not
 * connect before the timeout, the getter instead filters connected bonded devices with
 * doesClassMatch, and its callback fires at most once.
 */
package link.zhidou.zdlibrary.blt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import androidx.core.content.PermissionChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import android.annotation.SuppressLint;

public class BluetoothDeviceUtil {
    /**
     * getHiddenProfileValue returns these only when reflection cannot read the BluetoothProfile
     * field of the same name.
     */
    public static final int PROFILE_HID_HOST = 4;
    public static final int PROFILE_PAN = 5;
    public static final int PROFILE_PBAP = 6;

    /**
     * @param bondState {@link BluetoothDevice} #BOND_BONDED, #BOND_NONE #BOND_BONDING
     */
    public static String bondState2String(int bondState) {
        // Any value not listed gives BOND_UNKNOWN instead of throwing.
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                return "BOND_UNKNOWN";
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean cancelBondProcess(@NonNull Context cxt, @NonNull String deviceAddr) {
        // The address is turned into a device only after the permission check, then the reflective
        // overload does the work. getRemoteDevice throws IllegalArgumentException for an address
        // that is not valid, such as one without colons.
        if (hasBluetoothConnectPermission(cxt)) {
            BluetoothDevice device = getAdapter(cxt).getRemoteDevice(deviceAddr);
            return device != null && cancelBondProcess(cxt, device);
        } else return false;
    }

    public static String connectionState2String(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                return "STATE_UNKNOWN";
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean createBond(@NonNull Context cxt, @NonNull BluetoothDevice device) {
        if (!hasBluetoothConnectPermission(cxt)) {
            return false;
        }

        // Once the check above has passed, this condition holds on every SDK level, so the
        // platform createBond result is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || hasBluetoothConnectPermission(cxt)) {
            return device.createBond();
        }

        return false;
    }

    public static String deviceInfo(Context cxt, BluetoothDevice device) {

        // Example: a device named Buds at AA:BB:CC:DD:EE:FF gives "Buds-AA:BB:CC:DD:EE:FF". With
        // no name or no permission, the name part is the colon-free address:
        // "AABBCCDDEEFF-AA:BB:CC:DD:EE:FF".
        return getDeviceName(cxt, device) + "-" + getDeviceAddress(device, true);
    }

    @SuppressLint("MissingPermission")
    public static boolean doesClassMatch(Context cxt, BluetoothDevice d, int profile) {
        // Permissions are checked inside "hasBluetoothConnectPermission"
        if (hasBluetoothConnectPermission(cxt) && d != null) {
            // If the device gives neither UUIDs nor a class, no profile can be judged, so the
            // result is false.
            ParcelUuid[] uuids = d.getUuids();
            BluetoothClass bluetoothClass = d.getBluetoothClass();
            if (bluetoothClass == null && uuids == null) {
                return false;
            }

            switch (profile) {
                // A2DP: an advertised UUID equal to the listed one, ignoring case, decides at
                // once. Otherwise the device class decides.
                case BluetoothProfile.A2DP:
                    if (uuids != null) {
                        for (ParcelUuid uuid : uuids) {
                            if (uuid.toString().equalsIgnoreCase("0000110b-0000-1000-8000-00805f9b34fb")) {
                                return true;
                            }
                        }
                    }

                    if (bluetoothClass == null) {
                        return false;
                    }
                    // From Android 13 the platform's own class test is used. Older releases accept
                    // a render service bit, an audio service bit or the audio/video major class.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        return bluetoothClass.doesClassMatch(BluetoothClass.PROFILE_A2DP);
                    } else {
                        boolean hasRender = bluetoothClass.hasService(BluetoothClass.Service.RENDER);
                        boolean hasAudio = bluetoothClass.hasService(BluetoothClass.Service.AUDIO);
                        boolean isAudioOrVideo = bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
                        return hasRender || hasAudio || isAudioOrVideo;
                    }

                // Headset: either listed UUID matches. Otherwise, below Android 13, the class must
                // have the audio service and be one of the four listed audio/video device kinds.
                case BluetoothProfile.HEADSET:
                    if (uuids != null) {
                        for (ParcelUuid uuid : uuids) {
                            if (uuid.toString().equalsIgnoreCase("00001108-0000-1000-8000-00805f9b34fb")
                                || uuid.toString().equalsIgnoreCase("0000111e-0000-1000-8000-00805f9b34fb")) {
                                return true;
                            }
                        }
                    }

                    if (bluetoothClass == null) {
                        return false;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        return bluetoothClass.doesClassMatch(BluetoothClass.PROFILE_HEADSET);
                    } else {
                        if (!bluetoothClass.hasService(BluetoothClass.Service.AUDIO)) {
                            return false;
                        } else {
                            int deviceClass = bluetoothClass.getDeviceClass();
                            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
                        }
                    }

                // All other profiles land here. HID_DEVICE and the reflected HID_HOST value match
                // only peripheral-class devices, and anything else falls through to false.
                default:
                    // HID_DEVICE or the hidden HID_HOST profile
                    if (profile == BluetoothProfile.HID_DEVICE || profile == getHiddenProfileValue("HID_HOST")) {
                        if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {
                            return true;
                        }
                    }
                    break;
            }
        }

        return false;
    }

    @SuppressLint("MissingPermission")
    public static void enableBluetooth(Activity context) {
        // Nothing happens when there is no adapter, Bluetooth is already on, or permission is
        // missing.
        if (getAdapter(context) != null && !getAdapter(context).isEnabled() && hasBluetoothConnectPermission(context)) {
            // From Android 10 the system enable request is started on the UI thread, and the
            // method returns before the user answers. Below 10, adapter.enable() is called
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.runOnUiThread(() -> {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    context.startActivity(intent);
                });
            } else if (hasBluetoothConnectPermission(context)) {

                getAdapter(context).enable();
            }
        }
    }

    public static BluetoothAdapter getAdapter(Context cxt) {
        // The returned adapter can be null. isEnabled, enableBluetooth and MConnectDeviceGetter
        // test for that.
        return ((BluetoothManager) cxt.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static void getConnectedDevice(@NonNull Context cxt, int profile, long timeoutMs, @NonNull GetConnectedDeviceResultCallback callback) {
        // The getter does all its work from its constructor. The callback runs synchronously here
        // when the adapter is missing or off, and otherwise later on the main thread.
        new MConnectDeviceGetter(cxt, profile, timeoutMs, callback);
    }

    @SuppressLint("MissingPermission")
    public static List<BluetoothDevice> getConnectedDevices(@NonNull Context cxt) {
        // Without permission the shared immutable empty list is returned. Otherwise the result is
        // a new list of bonded devices for which the reflective isConnected reports true.
        if (!hasBluetoothConnectPermission(cxt)) {
            return Collections.emptyList();
        }

        List<BluetoothDevice> connectedDevices = new ArrayList<>();
        if (hasBluetoothConnectPermission(cxt)) {
            Set<BluetoothDevice> bondedDevices = getAdapter(cxt).getBondedDevices();
            if (bondedDevices != null) {
                for (BluetoothDevice d : bondedDevices) {
                    if (isConnected(cxt, d)) {
                        connectedDevices.add(d);
                    }
                }
            }
        }
        return connectedDevices;
    }

    public static String getDeviceAddress(BluetoothDevice device, boolean... needColon) {
        if (device == null) return "";
        // Colons are removed unless the first vararg is true. getDeviceAddress(d) gives
        // "AABBCCDDEEFF", getDeviceAddress(d, true) keeps "AA:BB:CC:DD:EE:FF", and a null device
        // gives "".
        if (needColon == null || needColon.length <= 0 || !needColon[0]) {
            return device.getAddress().replaceAll(":", "");
        } else {
            return device.getAddress();
        }
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceName(@NonNull Context cxt, BluetoothDevice device) {
        if (device == null) return "";

        // Falls back to the colon-free address when permission is missing or the name is null or
        // empty.
        if (hasBluetoothConnectPermission(cxt) && !TextUtils.isEmpty(device.getName())) {
            return device.getName();
        } else {
            return getDeviceAddress(device);
        }
    }

    public static int getHiddenProfileValue(String profileName) {
        // Reads the static field with this name from BluetoothProfile by reflection. A missing
        // field, an access failure or a non-Integer value falls through to the fixed constants
        // below, and an unknown name gives -1.
        try {
            Field field = BluetoothProfile.class.getDeclaredField(profileName);
            Object value = field.get(null);
            if (value instanceof Integer) {
                return (int) value;
            }
        } catch (Throwable e) {
            // Ignore
        }
        if (profileName.equals("HID_HOST")) {
            return PROFILE_HID_HOST;
        } else if (profileName.equals("PAN")) {
            return PROFILE_PAN;
        } else if (profileName.equals("PBAP")) {
            return PROFILE_PBAP;
        }
        return -1;
    }

    public static boolean hasBluetoothConnectPermission(@NonNull Context cxt) {
        // Below Android 12 this runtime permission is not checked, so the result is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionChecker.checkSelfPermission(cxt, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasBluetoothScanPermission(@NonNull Context cxt) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionChecker.checkSelfPermission(cxt, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocationPermission(@NonNull Context cxt) {
        // Works the other way round from the two checks above: from Android 12 it returns true
        // without checking, and only older releases test fine location.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || PermissionChecker.checkSelfPermission(cxt, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    public static boolean isBonded(@NonNull Context cxt, @NonNull BluetoothDevice d) {
        if (!hasBluetoothConnectPermission(cxt)) {
            return false;
        }
        // The device is looked for in the adapter's bonded set using BluetoothDevice.equals, which
        // compares addresses.
        Set<BluetoothDevice> bondedDevices = getAdapter(cxt).getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            return false;
        }

        for (BluetoothDevice device : bondedDevices) {
            if (device.equals(d)) {
                return true;
            }
        }
        return false;
    }

    public static boolean cancelBondProcess(@NonNull Context cxt, @NonNull BluetoothDevice device) {
        if (!hasBluetoothConnectPermission(cxt)) {
            return false;
        }
        try {
            // The method is looked up on BluetoothDevice by reflection and made accessible. Any
            // lookup, access or invocation exception, and any null or false result, gives false.
            Method cancelBondProcess = BluetoothDevice.class.getDeclaredMethod("cancelBondProcess");
            cancelBondProcess.setAccessible(true);
            Object o = cancelBondProcess.invoke(device);
            if (o != null && (boolean) o) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isConnected(@NonNull Context cxt, @NonNull BluetoothDevice device) {
        if (!hasBluetoothConnectPermission(cxt)) {
            return false;
        }
        try {
            // Uses the same reflective pattern as cancelBondProcess. getConnectedDevices, and
            // through it the getter's fallback, depend on this result.
            Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected");
            isConnected.setAccessible(true);
            Object o = isConnected.invoke(device);
            if (o != null && (boolean) o) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isEnabled(Context cxt) {
        BluetoothAdapter adapter = getAdapter(cxt);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationServiceEnabled(@NonNull Context cxt) {
        LocationManager locationManager = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
        // From Android 9 LocationManager.isLocationEnabled is used. Older releases read the secure
        // LOCATION_MODE setting, and any value other than 0 counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager != null && locationManager.isLocationEnabled();
        }

        return Settings.Secure.getInt(cxt.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != 0;
    }

    public static String profile2String(int profile) {
        switch (profile) {
            case BluetoothProfile.HEADSET:
                return "HEADSET";
            case BluetoothProfile.A2DP:
                return "A2DP";
            case BluetoothProfile.HEALTH:
                return "HEALTH";
            case BluetoothProfile.GATT:
                return "GATT";
            case BluetoothProfile.GATT_SERVER:
                return "GATT_SERVER";
            case BluetoothProfile.SAP:
                return "SAP";
            case BluetoothProfile.HID_DEVICE:
                return "HID_DEVICE";
            case BluetoothProfile.HEARING_AID:
                return "HEARING_AID";
            case BluetoothProfile.CSIP_SET_COORDINATOR:
                return "CSIP_SET_COORDINATOR";
            case BluetoothProfile.LE_AUDIO:
                return "LE_AUDIO";
            default:
                // Values not listed come back as "Profile-" plus the number, for example 99 gives
                // "Profile-99".
                return "Profile-" + profile;
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean removeBond(@NonNull Context cxt, @NonNull String deviceAddr) {
        if (hasBluetoothConnectPermission(cxt)) {
            // Same address handling as the cancelBondProcess overload that takes an address:
            // permission first, then getRemoteDevice, then the reflective overload.
            BluetoothDevice device = getAdapter(cxt).getRemoteDevice(deviceAddr);
            return device != null && removeBond(cxt, device);
        } else return false;
    }

    public static boolean removeBond(@NonNull Context cxt, @NonNull BluetoothDevice d) {
        if (!hasBluetoothConnectPermission(cxt)) {
            return false;
        }
        try {
            // Invoked by reflection like cancelBondProcess, with the same rule: only a non-null
            // true result counts as success.
            Method removeBond = BluetoothDevice.class.getDeclaredMethod("removeBond");
            removeBond.setAccessible(true);
            Object o = removeBond.invoke(d);
            if (o != null && (boolean) o) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * MConnectDeviceGetter ignores the boolean that onResult returns.
     */
    public interface GetConnectedDeviceResultCallback {
        /**
         * 获取结果的回调
         *
         * @param profile BluetoothProfile 类型
         * @param errCode 0 on success, otherwise an error code
         */
        boolean onResult(int profile, int errCode, List<BluetoothDevice> devices);
    }

    /**
     * Uses its own AtomicBoolean value as a one-shot pending flag. The flag is true from the
     * moment the proxy request is posted until onServiceConnected or run wins compareAndSet(true,
     * false) and reports. The other path then does nothing, so each instance delivers at most one
     * result.
     */
    public static class MConnectDeviceGetter extends AtomicBoolean implements BluetoothProfile.ServiceListener, Runnable, BltErrors {
        private final int profile;
        private final Context cxt;
        private final GetConnectedDeviceResultCallback callback;

        /**
         * Main-looper handler that carries the timeout and the proxy request. It stays null when
         * the constructor reports an error straight away.
         */
        private Handler uiHandler;


        public MConnectDeviceGetter(Context cxt, Integer profile, long timeoutMs, GetConnectedDeviceResultCallback callback) {
            this.profile = profile;
            // The application context is kept because this object can outlive the caller until the
            // timeout or the proxy callback.
            this.cxt = cxt.getApplicationContext();
            this.callback = callback;
            BluetoothAdapter adapter = getAdapter(cxt);
            // The error branches report synchronously with the flag still false, so no later
            // callback can report again.
            this.set(false);
            if (adapter == null) {
                callback.onResult(profile, 1020, Collections.emptyList());
            } else if (!adapter.isEnabled()) {
                callback.onResult(profile, 1022, Collections.emptyList());
            } else {
                this.set(true);
                uiHandler = new Handler(Looper.getMainLooper());
                // Fall back to the bonded-device scan if the proxy does not connect in time
                uiHandler.postDelayed(this, timeoutMs);
                // The timeout is posted before the proxy request and both run on the main looper,
                // so with a timeout of 0 the fallback runs first and the proxy result is dropped.
                uiHandler.post(() -> adapter.getProfileProxy(cxt, this, profile));
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Other profiles and late connections are ignored. The path that wins cancels the
            // timeout before it reports.
            if (profile == this.profile && compareAndSet(true, false)) {
                uiHandler.removeCallbacks(this);
                if (!hasBluetoothConnectPermission(cxt)) {
                    callback.onResult(profile, 1010, Collections.emptyList());
                } else {
                    List<BluetoothDevice> list = proxy.getConnectedDevices();
                    if (list == null) {
                        list = Collections.emptyList();
                    }
                    callback.onResult(profile, 0, list);
                }
            }
            // Every proxy is closed, whether or not this call reported, using the profile number
            // the system passed in.
            getAdapter(cxt).closeProfileProxy(profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // For the requested profile, the fallback runs at once. If a result was already
            // delivered, run's compareAndSet fails and nothing more happens.
            uiHandler.removeCallbacks(this);
            if (profile == this.profile) {
                this.run();
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            // Removing itself matters when run is called directly from onServiceDisconnected; when
            // the handler runs it, the call has no effect.
            uiHandler.removeCallbacks(this);
            if (compareAndSet(true, false)) {
                // Fallback: connected bonded devices that doesClassMatch accepts for the requested
                // profile are reported with code 0, even when none match.
                List<BluetoothDevice> devices = getConnectedDevices(cxt);
                List<BluetoothDevice> ret = new ArrayList<>();
                for (BluetoothDevice d : devices) {
                    if (doesClassMatch(cxt, d, profile)) {
                        ret.add(d);
                    }
                }
                callback.onResult(profile, 0, ret);
            }
        }
    }

}
