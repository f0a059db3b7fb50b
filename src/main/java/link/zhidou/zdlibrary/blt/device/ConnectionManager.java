package link.zhidou.zdlibrary.blt.device;

import android.bluetooth.BluetoothDevice;

import link.zhidou.zdlibrary.blt.BltErrors;

/**
 * Each connection is kept per type string, and the methods that take a type act only on that
 * type's device.
 */
public interface ConnectionManager extends BltErrors {

     /**
      * 上一次连接的设备
      */
     String DMC_KEY_PREV_CONNECTED_DEVICE = "DM_KEY_PREV_CONNECTED_DEVICE";

     /**
      * 连接类型名, 包括 #TYPE_ALL, #TYPE_BG, #TYPE_BS, #TYPE_TWS, #TYPE_RP, #TYPE_KB
      */
     String TYPE_ALL = "all";
     String TYPE_BG = "bg";
     String TYPE_BS = "bs";
     String TYPE_TWS = "tws";
     String TYPE_RP = "rp";
     String TYPE_KB = "kb";

     /**
      * start scan and connect specified type device
      *
      * @param type        the device type
      * @param foreground true search device in foreground, otherwise search device in background
      */
     void start(String type, boolean foreground);

     /**
      * stop scan and connect devices
      */
     void stop();

     void foreground();

     /**
      * These methods are applied to the device of a single type
      *
      * @param type the device type
      */
     void connect(String type, BluetoothDevice device);

     void disconnect(String type);

     void release();

     /**
      * get connected device
      */
     BluetoothDevice getDevice(String type);

     /**
      * get logged-in device
      */
     BluetoothDevice getLoggedDevice(String type);

     LoginResult getLoginResult(String type);

     LoginResult getErrorLoginResult(String type);

     /**
      * Reports the state of the given type only, not of other types.
      */
     boolean isConnected(String type);

     boolean isLoggedInSuccess(String type);

     /**
      * move device from one type to other types
      */
     void changeDeviceType(BluetoothDevice device, String oldType, String... newTypes);

     /**
      * Callbacks are registered per type, so a callback hears only events for the type it was
      * registered with.
      */
     void registerDeviceStateCallback(String type, OnDeviceStateCallback callback);

     void unregisterDeviceStateCallback(String type, OnDeviceStateCallback callback);

     Protocol<? extends Connection> getProtocol(String type);
}
