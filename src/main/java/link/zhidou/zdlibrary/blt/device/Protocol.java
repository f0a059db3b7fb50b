package link.zhidou.zdlibrary.blt.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;

import i.o0_2;
import i.q0_2;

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
    boolean isMatch(@o0_2 BluetoothDevice device, @q0_2 ScanResult scanResult);

    /**
     * characteristics of the device to enable notification for
     */
    BleClient.NotifiableItem[] getNotifiableItems(@o0_2 BluetoothDevice device);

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
