/*
 * Bluetooth connection that bonds the device, opens a BleClient link, then runs a login task,
 * reporting each stage to both the outer callback and the Protocol. connect and disconnect only
 * post messages; handleMessage runs performConnectDevice and performDisconnect on the main looper.
 * performConnectDevice is called again after each stage completes, from bond and connection state
 * changes and BleClient onConnected, and each time it checks its progress and moves to the next
 * step. Bond and login timeouts are delayed messages keyed by device; reset clears them and
 * releases the client. Incoming characteristic data goes to the callback first and reaches the
 * Protocol only if the callback does not handle it.
 */
package link.zhidou.zdlibrary.blt.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;

import app.device.PrevDevicePrefs;

import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import link.zhidou.zdlibrary.bean.ConditionSupplier3;
import link.zhidou.zdlibrary.bean.ConditionSupplier4;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.bean.ValuePair;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.le.BleClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

public class ConnectionDual
        extends Connection
        implements BleClient.BleClientEventCallback {
    /**
     * When true, an unbonded device is bonded automatically, and the default disconnect, like
     * switching devices, also removes the old device's bond.
     */
    protected final boolean mAutoBond;

    /**
     * Client for the current device; created on the first pass after bonding, then released and
     * set to null by reset.
     */
    private BleClient
            bleClient;

    public ConnectionDual(@NonNull Context cxt,
                          @NonNull String type,
                          @NonNull ProtocolDual protocolDual,
                          @NonNull OnDeviceStateCallback callback,
                          @NonNull ConditionSupplier4<? extends LoginResult, Context, Integer, String, Throwable> loginFailedCreateSupplier,
                          @NonNull ConditionSupplier3<Single<? extends LoginResult>, Context, String, BluetoothDevice> loginSupplier,
                          boolean autoBond)
    {
        super(cxt, type, protocolDual, callback, loginFailedCreateSupplier, loginSupplier);

        mAutoBond = autoBond;
    }

    /**
     * Stage machine for one device, run once per MSG_CONNECT_DEVICE. Not bonded: start bonding and
     * wait. Bonded with no client: create the client and wait. Client connected: report connected,
     * then reuse a pending or successful login or start a new one.
     */
    private void performConnectDevice(BluetoothDevice device) {
        boolean isBonded = BluetoothDeviceUtil.isBonded(mCxt, device);

        log("performConnectDevice bonded: "
                + isBonded + ", "
                + BluetoothDeviceUtil.deviceInfo(mCxt, device));


        // When switching devices, performDisconnect resets all state, including the old client and
        // pending timeouts. On a first connect mDevice is null, so nothing is reported.
        if(!device.equals(mDevice)){
            log("performConnectDevice notify previous device disconnect");

            performDisconnect(mAutoBond);
        }

        mDevice = device;

        mCallback.onDeviceConnectStart(getType(), device);
        mProtocol.onDeviceConnectStart(getType(), device);

        if(!isBonded){
            if(mAutoBond){
                // A pending bond timeout for this device means createBond already ran, so repeated
                // connect calls do not start a second bond.
                if(mHandler.hasMessages(MSG_BOND_DEVICE_TIMEOUT, device)){
                    log("performConnectDevice just wait for bond result");
                    return;
                }

                if(BluetoothDeviceUtil.createBond(mCxt, device)){
                    log("performConnectDevice createBond");
                    // The bond result arrives through onBluetoothBondStateChanged, which queues
                    // connect again; if no result arrives within 33000 ms, the timeout message
                    // fails the attempt.
                    mHandler.sendMessageDelayed(Message.obtain(
                            mHandler, MSG_BOND_DEVICE_TIMEOUT, device),
                            DEFAULT_BOND_TIMEOUT
                    );

                    return;
                }else {
                    log("performConnectDevice createBond failed");
                    mCallback.onDeviceConnectFailed(getType(), device, new ErrBody(
                            2000,
                            "Create bond failed"
                    ));

                    mProtocol.onDeviceConnectFailed(getType(), device, new ErrBody(
                            2000,
                            "Create bond failed"
                    ));

                    // reset clears mDevice, so later events for this device are ignored.
                    reset();
                    return;
                }
            }else {
                log("performConnectDevice not bonded and autoBond disabled");
                mCallback.onDeviceConnectFailed(getType(), device, new ErrBody(
                        2000,
                        "Device not bonded"
                ));

                mProtocol.onDeviceConnectFailed(getType(), device, new ErrBody(
                        2000,
                        "Device not bonded"
                ));
                reset();
                return;
            }
        }else {
            // The device is bonded now, so any queued bond timeout is stale; removeMessages
            // without an obj drops it for every device.
            mHandler.removeMessages(MSG_BOND_DEVICE_TIMEOUT);
        }


        // First pass after bonding; onConnected or onConnectFailed continues the flow.
        if(bleClient == null){
            log("performConnectDevice create BleClient and connect");
            bleClient = new BleClient(mCxt, device, this, mProtocol.getNotifiableItems(device));
            bleClient.connect(DEFAULT_CONNECT_TIMEOUT);
            return;
        }else if(!bleClient.isConnected()){
            log("performConnectDevice just wait for BleClient connect result");
            return;
        }

        mCallback.onDeviceConnected(getType(), device);
        mProtocol.onDeviceConnected(getType(), device);

        // A login is already running for this device; only the start events are sent again, and
        // the running task delivers the result.
        if(mHandler.hasMessages(MSG_LOGIN_DEVICE_TIMEOUT, device)){
            log("performConnectDevice just wait for login result");

            mCallback.onDeviceLoginStart(getType(), device);
            mProtocol.onDeviceLoginStart(getType(), device);
            return;
        }

        mHandler.removeMessages(MSG_LOGIN_DEVICE_TIMEOUT);

        // Already logged in: the saved result is sent again instead of logging in a second time.
        if(isLoggedInSuccess()){
            log("performConnectDevice isLoggedInSuccess=true just skip");

            mCallback.onDeviceLoginResult(getType(), device, mLoginResult);
            mProtocol.onDeviceLoginResult(getType(), device, mLoginResult);

            return;
        }

        // login device
        mLoginResult = null;

        mCallback.onDeviceLoginStart(getType(), device);
        mProtocol.onDeviceLoginStart(getType(), device);

        Single<? extends LoginResult> loginTask = mLoginSupplier.get(mCxt, getType(), device);

        // A null task fails at once with code 2299, and no login timeout is scheduled.
        if(loginTask == null){
            log("performConnectDevice loginTask is null");

            mLoginResult = mLoginFailedCreateSupplier
                    .get(mCxt, 2299, "Login task is null", null);

            mCallback.onDeviceLoginFailed(getType(), device,
                    new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
            );

            mProtocol.onDeviceLoginFailed(getType(), device,
                    new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
            );
            return;
        }

        // onSuccess and onError remove this message; if it fires first, handleMessage reports a
        // login timeout.
        mHandler.sendMessageDelayed(Message.obtain(
                mHandler, MSG_LOGIN_DEVICE_TIMEOUT, device),
                DEFAULT_LOGIN_TIMEOUT
        );

        // The task runs on the io scheduler and its result comes back on the main thread, in order
        // with the handler's messages; the subscription is tracked so disposeAll can cancel it.
        loginTask
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<LoginResult>() {
                    @Override
                    public void onError(Throwable throwable) {
                        loge("performConnectDevice loginTask onError: ", throwable);

                        mHandler.removeMessages(MSG_LOGIN_DEVICE_TIMEOUT);

                        mLoginResult = mLoginFailedCreateSupplier.get(mCxt,
                                2299,
                                "Login device failed", throwable
                        );

                        mCallback.onDeviceLoginFailed(getType(), device,
                                new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
                        );

                        mProtocol.onDeviceLoginFailed(getType(), device,
                                new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
                        );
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

                        // A result that reports failure goes to onDeviceLoginFailed with its own
                        // code and message.
                        if(loginResult.isLoginSuccess()){
                            mCallback.onDeviceLoginResult(getType(), device, mLoginResult);
                            mProtocol.onDeviceLoginResult(getType(), device, mLoginResult);
                        }else {
                            mCallback.onDeviceLoginFailed(getType(), device,
                                    new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
                            );

                            mProtocol.onDeviceLoginFailed(getType(), device,
                                    new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
                            );
                        }
                    }
                });
    }

    /**
     * The device is captured before reset clears it, so listeners learn which device went away;
     * nothing is reported when no device was set.
     */
    private void performDisconnect(boolean removeBond) {
        BluetoothDevice device = mDevice;
        reset();

        if(device != null) {
            log("performDisconnect " + BluetoothDeviceUtil.deviceInfo(mCxt, device));

            mCallback.onDeviceDisConnected(getType(), device);
            mProtocol.onDeviceDisConnected(getType(), device);

            // The bond is removed only after the disconnect events have gone out.
            if(removeBond){
                BluetoothDeviceUtil.removeBond(mCxt, device);
            }
        }
    }

    @Override
    public void connect(BluetoothDevice device) {

        // Null is ignored; otherwise the request is queued and runs on the main thread after any
        // messages already waiting.
        if(device == null){
            return;
        }

        mHandler.sendMessage(Message.obtain(mHandler, MSG_CONNECT_DEVICE,0,0, device));
    }

    @Override
    public void disconnect() {
        // The default disconnect removes the bond only when autoBond is on.
        disconnect(mAutoBond);
    }


    @Override
    public String getLogTag() {
        return "ConnectionDual";
    }

    /**
     * Returns 0 when not fully connected; passing this check also means bleClient is non-null
     * below.
     */
    public int getProperty(UUID serviceUUID, UUID characterUUID) {
        if (!isConnected()) {
            return 0;
        }

        return bleClient.getProperty(serviceUUID, characterUUID);
    }

    /**
     * A timeout acts only if its device is still the current one, so a late timeout for an earlier
     * device is ignored. Every message is reported as handled.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            case MSG_CONNECT_DEVICE:
                performConnectDevice((BluetoothDevice) msg.obj);
                break;

            case MSG_DISCONNECT_DEVICE:
                performDisconnect((Boolean) msg.obj);
                break;

            case MSG_BOND_DEVICE_TIMEOUT:
                // Bond and connect timeouts end the attempt with reset; the login timeout below
                // keeps the link and only saves a failed result.
                if(msg.obj.equals(mDevice)){
                    mCallback.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2010, "Bond timeout")
                    );

                    mProtocol.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2010, "Bond timeout")
                    );

                    reset();
                }

                break;

            case MSG_CONNECT_DEVICE_TIMEOUT:
                if(msg.obj.equals(mDevice)){
                    mCallback.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2110, "Connect timeout")
                    );

                    mProtocol.onDeviceConnectFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(2110, "Connect timeout")
                    );

                    reset();
                }

                break;

            case MSG_LOGIN_DEVICE_TIMEOUT:
                if(msg.obj.equals(mDevice)){
                    // The failed result is kept in mLoginResult, so isLoggedInSuccess stays false
                    // for this connection.
                    mLoginResult = mLoginFailedCreateSupplier
                            .get(mCxt, 2210, "Login timeout", null);

                    mCallback.onDeviceLoginFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
                    );

                    mProtocol.onDeviceLoginFailed(getType(), (BluetoothDevice) msg.obj,
                            new ErrBody(mLoginResult.getErrorCode(), mLoginResult.getErrorMsg())
                    );
                }

                break;
        }
        
        return true;
    }


    /**
     * Fully connected means a device is set, it is bonded, and the client exists with its link up;
     * read, send and getProperty rely on this.
     */
    @Override
    public boolean isConnected() {
        return super.isConnected()
                && BluetoothDeviceUtil.isBonded(mCxt, mDevice)
                && bleClient != null
                && bleClient.isConnected();
    }

    @Override
    public boolean onBluetoothACLStateChanged(boolean isConnected, int flags, BluetoothDevice device) {
        if(device == null || !device.equals(mDevice)){
            return false;
        }

        log("onBluetoothACLStateChanged isConnected:" + isConnected);

        // Only a dropped ACL link matters here; a link coming up is handled by the bond and
        // connection events.
        if(isConnected){
            return false;
        }

        // The link dropped, so the connection is torn down but the bond is kept.
        disconnect(false);
        return false;
    }

    @Override
    public boolean onBluetoothBondStateChanged(int state, int prevState, BluetoothDevice device) {
        if(device == null || !device.equals(mDevice)){
            return false;
        }

        log("onBluetoothBondStateChanged state:" + BluetoothDeviceUtil.bondState2String(state)
                + ", prevState:" + BluetoothDeviceUtil.bondState2String(prevState)
        );

        // Bonding finished: performConnectDevice runs again to continue past the bond step.
        if(state == BluetoothDevice.BOND_BONDED && prevState != BluetoothDevice.BOND_BONDED) {
            connect(mDevice);
        }else if(state == BluetoothDevice.BOND_NONE && prevState != BluetoothDevice.BOND_NONE){
            disconnect(false);

            ValuePair prevDevice = PrevDevicePrefs.getPrevConnectedDevice(mCxt);

            if(prevDevice != null && device.equals(prevDevice.v2)){
                PrevDevicePrefs.clearPrevConnectedDevice(mCxt);
            }
        }

        return false;
    }

    @Override
    public boolean onBluetoothConnectionStateChanged(int state, int prevState, BluetoothDevice device) {
        if(device == null || !device.equals(mDevice)){
            return false;
        }

        log("onBluetoothConnectionStateChanged state:" + BluetoothDeviceUtil.connectionState2String(state)
                + ", prevState:" + BluetoothDeviceUtil.connectionState2String(prevState)
        );

        // Connection state changes drive the same stage machine: connected resumes it, and
        // disconnected tears it down while keeping the bond.
        if(state == BluetoothProfile.STATE_CONNECTED && prevState != BluetoothProfile.STATE_CONNECTED) {
            connect(mDevice);
        }else if(state == BluetoothProfile.STATE_DISCONNECTED && prevState != BluetoothProfile.STATE_DISCONNECTED){
            disconnect(false);
        }

        return false;
    }

    @Override
    public boolean onBluetoothStateChanged(int state, int prevState) {
        // Turning the adapter off drops the connection but keeps the bond.
        if (state == BluetoothAdapter.STATE_OFF) {
            disconnect(false);
        }

        return false;
    }

    @Override
    public void onCharacteristicChanged(BleClient bleClient, UUID serviceUUID, UUID characterUUID, byte[] bytes) {
        // Data from a client that belongs to another device is dropped.
        if(!bleClient.mDevice.equals(mDevice)) {
            return;
        }

        // The outer callback returns true to take the data; otherwise it goes to the Protocol.
        if(!mCallback.onDeviceMessage(getType(), mDevice, serviceUUID, characterUUID, bytes)){
            mProtocol.onDeviceMessage(getType(), mDevice, serviceUUID, characterUUID, bytes);
        }else {
            log("bleClient onCharacteristicChanged handled by outer callback");
        }
    }

    @Override
    public void onCharacteristicRead(BleClient bleClient,
                                     UUID serviceUUID,
                                     UUID characterUUID,
                                     byte[] bytes,
                                     boolean isSuccess
    ) {
        // Failed reads are dropped rather than forwarded.
        if(!bleClient.mDevice.equals(mDevice) || !isSuccess){
            return;
        }

        if(!mCallback.onDeviceMessage(getType(), mDevice, serviceUUID, characterUUID, bytes)){
            mProtocol.onDeviceMessage(getType(), mDevice, serviceUUID, characterUUID, bytes);
        }else {
            log("bleClient onCharacteristicRead handled by outer callback");
        }
    }

    @Override
    public void onCharacteristicWrite(BleClient bleClient,
                                      UUID serviceUUID,
                                      UUID characterUUID,
                                      byte[] bytes, boolean isSuccess
    ) {
        BleClient.BleClientEventCallback.super.onCharacteristicWrite(bleClient, serviceUUID, characterUUID, bytes, isSuccess);
    }

    @Override
    public void onConnectFailed(BleClient bleClient, int errorCode) {
        log("bleClient onConnectFailed: "
                + errorCode + ", "
                + BluetoothDeviceUtil.deviceInfo(mCxt, bleClient.mDevice)
        );

        // The check and reset run as a posted main-thread task, in order with queued messages, so
        // a client that was replaced in the meantime is ignored.
        mHandler.post(() -> {
            if (!bleClient.mDevice.equals(mDevice)) {
                return;
            }

            mCallback.onDeviceConnectFailed(getType(), bleClient.mDevice,
                    new ErrBody(errorCode, "Connect Failed")
            );

            mProtocol.onDeviceConnectFailed(getType(), bleClient.mDevice,
                    new ErrBody(errorCode, "Connect Failed")
            );
            reset();
        });
    }

    @Override
    public void onConnected(BleClient bleClient) {
        log("bleClient onConnected: " + BluetoothDeviceUtil.deviceInfo(mCxt, bleClient.mDevice));

        // A connect result from a client that no longer matches the current device is released
        // instead of continuing.
        if(!bleClient.mDevice.equals(mDevice)){
            bleClient.release();
            return;
        }

        // Queues another pass of performConnectDevice, which now finds the client connected and
        // moves on to login.
        connect(mDevice);
    }

    @Override
    public void onDisConnected(BleClient bleClient) {
        log("bleClient onDisConnected: " + BluetoothDeviceUtil.deviceInfo(mCxt, bleClient.mDevice));

        if(!bleClient.mDevice.equals(mDevice)){
            return;
        }

        disconnect(false);
    }

    public void read(UUID serviceUUID, UUID characterUUID) {
        if (!isConnected()) {
            return;
        }

        bleClient.read(serviceUUID, characterUUID);
    }

    /**
     * Extends the base reset by also releasing the client; mDevice is already null by then.
     */
    @Override
    public void reset() {
        super.reset();

        if(bleClient != null) {
            bleClient.release();
            bleClient = null;
        }
    }

    /**
     * Dropped silently when not fully connected.
     */
    public void send(UUID serviceUUID, UUID characterUUID, byte[] data) {
        if (!isConnected()) {
            return;
        }

        bleClient.write(serviceUUID, characterUUID, data);
    }


    /**
     * Queued like connect; performDisconnect resets state and, when removeBond is true, also
     * removes the bond.
     */
    public void disconnect(boolean removeBond){
        mHandler.sendMessage(Message.obtain(mHandler, MSG_DISCONNECT_DEVICE, Boolean.valueOf(removeBond)));
    }
}
