package link.zhidou.zdlibrary.blt.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import link.zhidou.zdlibrary.blt.le.BleClient;
import link.zhidou.zdlibrary.log.IDefaultLogTool;

/**
 * A protocol is itself an OnDeviceStateCallback, so a connection reports every state change to it
 * as well as to the app callback. setConnection supplies the COO instance.
 */
public interface Protocol<COO extends Connection> extends IDefaultLogTool, OnDeviceStateCallback {
    /**
     * return a valid scan filter
     */
    List<ScanFilter> getScanFilters();

    /**
     * check if the ble device matches
     */
    boolean isMatch(@NonNull BluetoothDevice device, @Nullable ScanResult scanResult);

    /**
     * characteristics of the device to enable notification for
     */
    BleClient.NotifiableItem[] getNotifiableItems(@NonNull BluetoothDevice device);

    /**
     * inject the connection
     */
    void setConnection(COO coo);

    /**
     * return the profile of this protocol
     */
    int getProfile();

    /**
     * Release the protocol;
     */
    void release();
}
