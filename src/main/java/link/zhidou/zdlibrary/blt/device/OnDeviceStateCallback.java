package link.zhidou.zdlibrary.blt.device;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.BltErrors;

/**
 * description: 蓝牙设备扫描、连接、登录状态回调
 */
public interface OnDeviceStateCallback extends BltErrors {

    /**
     * start to check available devices
     */
    default void onDeviceScanStart(String type) {
    }

    /**
     * no matching device found
     */
    default void onDeviceNotFound(String type, ErrBody errBody) {
    }

    /**
     * a matching device has been found
     */
    default void onDeviceFound(String type, BluetoothDevice device) {
    }

    /**
     * all devices has check over
     */
    default void onDeviceScanStop(String type) {
    }

    /**
     * error
     */
    default void onDeviceScanError(String type, ErrBody errBody) {
    }

    /**
     * start to connect device
     */
    default void onDeviceConnectStart(String type, BluetoothDevice device) {
    }

    /**
     * device has been connected
     */
    default void onDeviceConnected(String type, BluetoothDevice device) {
    }

    /**
     * failed to connect device
     */
    default boolean onDeviceConnectFailed(String type, BluetoothDevice device, ErrBody errBody) {
        return false;
    }

    /**
     * device has been lost
     */
    default void onDeviceLost(BluetoothDevice device) {
    }

    /**
     * device has been disconnected
     */
    default void onDeviceDisConnected(String type, BluetoothDevice device) {
    }

    /**
     * start to log in to device
     */
    default void onDeviceLoginStart(String type, BluetoothDevice device) {
    }

    /**
     * Login result
     *
     * @param loginResult such code & msg
     */
    default void onDeviceLoginResult(String type, BluetoothDevice device, LoginResult loginResult) {
    }

    /**
     * Login failed
     */
    default boolean onDeviceLoginFailed(String type, BluetoothDevice device, ErrBody errBody) {
        return false;
    }

    /**
     * receive device message
     */
    default boolean onDeviceMessage(String type, BluetoothDevice device, UUID serviceId, UUID characteristicId, byte[] value) {
        return false;
    }
}
