/*
 * Simulates a Bluetooth device connection for one device type, with no radio traffic. Connects and
 * disconnects are requested through connect and disconnect, which only queue messages on mHandler.
 * handleMessage then runs performConnectDevice or performDisconnect, so state changes happen in
 * queue order. A connect reports start, connected and login start at once to both the callback and
 * the protocol. It then either reuses a successful login, waits on a pending one, or runs the
 * login Single from mLoginSupplier under a login timeout message. mDevice and mLoginResult are
 * shared state, read by the timeout cases and by isConnected, and the constructor and adapter-on
 * events schedule a connect to one fixed address.
 */
package link.zhidou.zdlibrary.blt.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import link.zhidou.zdlibrary.bean.ConditionSupplier3;
import link.zhidou.zdlibrary.bean.ConditionSupplier4;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.le.BleClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

/**
 * 模拟连接管理
 */
public class ConnectionDualFake extends ConnectionDual implements BleClient.BleClientEventCallback {

    /**
     * Starts a simulated connect 100 ms after construction, to the same fixed address used when
     * the adapter turns on. The delayed call goes through connect, so the actual work runs later
     * from handleMessage.
     */
    public ConnectionDualFake(@NonNull Context context, @NonNull String type,
                              @NonNull ProtocolDual protocol,
                              @NonNull OnDeviceStateCallback callback,
                              @NonNull ConditionSupplier4<? extends LoginResult, Context, Integer, String, Throwable> loginFailedCreateSupplier,
                              @NonNull ConditionSupplier3<Single<? extends LoginResult>, Context, String, BluetoothDevice> loginSupplier) {
        super(context, type, protocol, callback, loginFailedCreateSupplier, loginSupplier, false);
        mHandler.postDelayed(() -> connect(BluetoothDeviceUtil.getAdapter(mCxt).getRemoteDevice("01:01:01:01:01:01")), 100);
    }

    /**
     * Every step up to login start is reported immediately, to mCallback first and mProtocol
     * second, before any login logic runs, so the device is always marked as connected. Calling
     * this again for the same device while its login timeout is still queued re-sends those events
     * but starts no second login.
     */
    private void performConnectDevice(BluetoothDevice device) {
        mDevice = device;
        mCallback.onDeviceConnectStart(getType(), device);
        mProtocol.onDeviceConnectStart(getType(), device);
        /////////// Not real connection process /////////
        mCallback.onDeviceConnected(getType(), device);
        mProtocol.onDeviceConnected(getType(), device);
        mCallback.onDeviceLoginStart(getType(), device);
        mProtocol.onDeviceLoginStart(getType(), device);
        // Just wait login result
        if (mHandler.hasMessages(MSG_LOGIN_DEVICE_TIMEOUT, device)) {
            log("performConnectDevice just wait for login result");
            return;
        }
        // Clears login timeouts still queued for any other device, so a previous device's timeout
        // is not left pending once this device takes over.
        mHandler.removeMessages(MSG_LOGIN_DEVICE_TIMEOUT);
        // A stored successful login is replayed as the login result to both listeners, so
        // reconnecting skips a second login and arms no timeout.
        if (isLoggedInSuccess()) {
            log("performConnectDevice isLoggedInSuccess=true just skip");
            mCallback.onDeviceLoginResult(getType(), device, mLoginResult);
            mProtocol.onDeviceLoginResult(getType(), device, mLoginResult);
            return;
        }
        /////////// Login if not logged ///////////
        Single<? extends LoginResult> loginTask = mLoginSupplier.get(mCxt, getType(), device);
        // With no task, a failure with code 2299 and no cause is reported right away. mLoginResult
        // keeps that failure, and no timeout is armed.
        if (loginTask == null) {
            log("performConnectDevice loginTask is null");
            mLoginResult = mLoginFailedCreateSupplier.get(mCxt, 2299, "Login task is null", null);
            mCallback.onDeviceLoginFailed(getType(), device, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));
            mProtocol.onDeviceLoginFailed(getType(), device, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));
            return;
        }
        // Armed before subscribing and tagged with the device, so the hasMessages check above and
        // its case in handleMessage can match it.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_LOGIN_DEVICE_TIMEOUT, device), DEFAULT_LOGIN_TIMEOUT);
        // The login runs on the io scheduler, and its result is delivered on the Android main
        // thread, where mLoginResult is written.
        loginTask.subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new SingleObserver<LoginResult>() {
                    @Override
                    public void onError(Throwable e) {
                        loge("performConnectDevice loginTask onError: ", e);
                        // Removing the timeout before reporting keeps the timeout case from
                        // sending a second failure for this same attempt, if it has not fired yet.
                        mHandler.removeMessages(MSG_LOGIN_DEVICE_TIMEOUT);
                        mLoginResult = mLoginFailedCreateSupplier.get(mCxt, 2299, "Login device failed", e);
                        mCallback.onDeviceLoginFailed(getType(), device, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));
                        mProtocol.onDeviceLoginFailed(getType(), device, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        log("performConnectDevice loginTask onSuccess: " + loginResult.getErrorCode());
                        mHandler.removeMessages(MSG_LOGIN_DEVICE_TIMEOUT);
                        mLoginResult = loginResult;
                        // A Single that completes normally can still carry a refused login, so
                        // isLoginSuccess picks between the result callback and the failed
                        // callback. In both cases the result is kept in mLoginResult.
                        if (mLoginResult.isLoginSuccess()) {
                            mCallback.onDeviceLoginResult(getType(), device, mLoginResult);
                            mProtocol.onDeviceLoginResult(getType(), device, mLoginResult);
                        } else {
                            mCallback.onDeviceLoginFailed(getType(), device, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));
                            mProtocol.onDeviceLoginFailed(getType(), device, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));
                        }
                    }
                 });
    }

    /**
     * Disconnect events go out only when a device was recorded, but reset runs in both cases.
     * Disconnecting with nothing connected therefore still resets the inherited state.
     */
    private void performDisconnect() {
        if (mDevice != null) {
            log("performDisconnect " + BluetoothDeviceUtil.deviceInfo(mCxt, mDevice));
            mCallback.onDeviceDisConnected(getType(), mDevice);
            mProtocol.onDeviceDisConnected(getType(), mDevice);
        }
        reset();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean isConnected() {
        // Connected here means only that performConnectDevice has stored a device; no link is
        // checked.
        return mDevice != null;
    }

    @Override
    public void connect(BluetoothDevice device) {
        // A null device is ignored. Otherwise MSG_CONNECT_DEVICE is queued, so the connect itself
        // runs from handleMessage.
        if (device == null) return;
        mHandler.sendMessage(Message.obtain(mHandler, MSG_CONNECT_DEVICE, 0, 0, device));
    }

    @Override
    public void disconnect() {
        // Queued like connect, so a disconnect requested right after a connect runs after that
        // connect has finished its synchronous steps.
        mHandler.sendMessage(Message.obtain(mHandler, MSG_DISCONNECT_DEVICE));
    }

    @Override
    public String getLogTag() {
        return "ConnectionDualFake";
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Timeout codes expect msg.obj to be a device and act only when it equals mDevice, so
        // stale ones are dropped. Every code, unknown ones included, is treated as handled.
        switch (msg.what) {
            // connect start
            case MSG_CONNECT_DEVICE:
                // msg.obj is the device that connect attached to the message.
                performConnectDevice((BluetoothDevice) msg.obj);
                break;
            // connect timeout
            case MSG_CONNECT_DEVICE_TIMEOUT:
                // A connect timeout reports code 2110 to both listeners as a connect failure, then
                // resets.
                if (msg.obj.equals(mDevice)) {
                    mCallback.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2110, "Connect timeout"));
                    mProtocol.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2110, "Connect timeout"));
                    reset();
                }
                break;
            // disconnect
            case MSG_DISCONNECT_DEVICE:
                performDisconnect();
                break;
            // login timeout
            case MSG_LOGIN_DEVICE_TIMEOUT:
                if (msg.obj.equals(mDevice)) {
                    // 2210 marks a timeout, as opposed to the 2299 login failure. Unlike the bond
                    // and connect timeouts, this case does not reset.
                    mLoginResult = mLoginFailedCreateSupplier.get(mCxt, 2210, "Login timeout", null);
                    mCallback.onDeviceLoginFailed(getType(), (BluetoothDevice) msg.obj, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));
                    mProtocol.onDeviceLoginFailed(getType(), (BluetoothDevice) msg.obj, new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg()));
                }
                break;
            // bond timeout
            case MSG_BOND_DEVICE_TIMEOUT:
                // A bond timeout reports code 2010 as a connect failure, then resets just like the
                // connect timeout.
                if (msg.obj.equals(mDevice)) {
                    mCallback.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2010, "Bond timeout"));
                    mProtocol.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2010, "Bond timeout"));
                    reset();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public int getProperty(UUID serviceUUID, UUID characteristicUUID) {
        // No GATT access is simulated: any property query yields 0, and send and read below do
        // nothing.
        return 0;
    }

    @Override
    public void send(UUID serviceUUID, UUID characteristicUUID, byte[] data) {

    }

    @Override
    public void read(UUID serviceUUID, UUID characteristicUUID) {

    }

    /**
     * The BleClient callbacks are empty; all state in this class changes through handler messages
     * instead.
     */
    @Override
    public void onConnected(BleClient bleClient) {

    }

    @Override
    public void onConnectFailed(BleClient bleClient, int error) {

    }

    @Override
    public void onDisConnected(BleClient bleClient) {

    }

    @Override
    public void onCharacteristicChanged(BleClient bleClient, UUID serviceUUID, UUID characteristicUUID,
                                        byte[] data) {

    }

    @Override
    public void onCharacteristicRead(BleClient bleClient, UUID serviceUUID, UUID characteristicUUID,
                                     byte[] data, boolean success) {

    }

    @Override
    public boolean onBluetoothConnectionStateChanged(int state, int prevState,
                                                     BluetoothDevice device) {
        // Connection and bond state changes are ignored and reported as unhandled by returning
        // false.
        return false;
    }

    @Override
    public boolean onBluetoothBondStateChanged(int state, int prevState, BluetoothDevice device) {
        return false;
    }

    @Override
    public boolean onBluetoothStateChanged(int state, int prevState) {
        // When the adapter turns on, a connect to the fixed address is scheduled after 1000 ms.
        // When it turns off, the device is disconnected. Both branches return false.
        if (state == BluetoothAdapter.STATE_ON && prevState != BluetoothAdapter.STATE_ON) {
            mHandler.postDelayed(() -> connect(BluetoothDeviceUtil.getAdapter(mCxt).getRemoteDevice("01:01:01:01:01:01")), 1000);
        } else if (state == BluetoothAdapter.STATE_OFF && prevState != BluetoothAdapter.STATE_OFF) {
            disconnect();
        }
        return false;
    }

    @Override
    public boolean onBluetoothACLStateChanged(boolean connected, int flags, BluetoothDevice device) {
        return false;
    }

}
