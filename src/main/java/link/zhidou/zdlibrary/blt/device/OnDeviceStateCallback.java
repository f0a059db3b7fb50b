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
    void onDeviceScanStart(String type);

    /**
     * no matching device found
     */
    void onDeviceNotFound(String type, ErrBody errBody);

    /**
     * a matching device has been found
     */
    void onDeviceFound(String type, BluetoothDevice device);

    /**
     * all devices has check over
     */
    void onDeviceScanStop(String type);

    /**
     * error
     */
    void onDeviceScanError(String type, ErrBody errBody);

    /**
     * start to connect device
     */
    void onDeviceConnectStart(String type, BluetoothDevice device);

    /**
     * device has been connected
     */
    void onDeviceConnected(String type, BluetoothDevice device);

    /**
     * failed to connect device
     */
    boolean onDeviceConnectFailed(String type, BluetoothDevice device, ErrBody errBody);

    /**
     * device has been lost
     */
    void onDeviceLost(BluetoothDevice device);

    /**
     * device has been disconnected
     */
    void onDeviceDisConnected(String type, BluetoothDevice device);

    /**
     * start to log in to device
     */
    void onDeviceLoginStart(String type, BluetoothDevice device);

    /**
     * Login result
     *
     * @param loginResult such code & msg
     */
    void onDeviceLoginResult(String type, BluetoothDevice device, LoginResult loginResult);

    /**
     * Login failed
     */
    boolean onDeviceLoginFailed(String type, BluetoothDevice device, ErrBody errBody);

    /**
     * receive device message
     */
    boolean onDeviceMessage(String type, BluetoothDevice device, UUID serviceId, UUID characteristicId, byte[] value);
}
