/*
 * Base class for a Bluetooth device connection; subclasses supply the actual connect and
 * disconnect steps. It holds the current device and login result, a main-looper Handler that
 * subclasses drive with the message codes declared here, and a set of Rx subscriptions that are
 * disposed together. Construction links the Protocol back to this connection and registers it for
 * Bluetooth state broadcasts, and release undoes both. Static helpers also save, per device
 * address, a list of type strings as JSON in shared preferences.
 */
package link.zhidou.zdlibrary.blt.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import io.reactivex.Single;

import link.zhidou.zdlibrary.bean.BaseBean;
import link.zhidou.zdlibrary.bean.ConditionSupplier3;
import link.zhidou.zdlibrary.bean.ConditionSupplier4;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.BltErrors;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.BluetoothStateReceiver;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.pref.SPUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class Connection implements
        Handler.Callback,
        BluetoothStateReceiver.OnBluetoothStateListener,
        BltErrors,
        IDefaultLogTool
{
    /**
     * Prefix of the preferences key; the device address is appended, so each device gets its own
     * entry.
     */
    public static final String DMC_KEY_DEVICE_TYPE = "DMC_KEY_DEV_TYPE-";

    /**
     * Returns the saved type list for the device, or null when nothing was saved. The array is
     * parsed by Gson from the JSON that setDeviceType writes.
     */
    public static String[] getDeviceType(Context cxt, BluetoothDevice device){
        String str = SPUtils.getString(cxt,
                DMC_KEY_DEVICE_TYPE + BluetoothDeviceUtil.getDeviceAddress(device),
                "");

        if(TextUtils.isEmpty(str)){
            return null;
        }

        return BaseBean.getGson().fromJson(str, String[].class);
    }

    /**
     * Saves type followed by any extra types as one JSON array and overwrites any earlier value.
     * For example, setDeviceType(cxt, d, "a", "b") saves ["a","b"], and a call with no extras
     * saves ["a"].
     */
    public static void setDeviceType(Context cxt,
                                     BluetoothDevice device,
                                     @NonNull String type,
                                     String... types)
    {
        String key = DMC_KEY_DEVICE_TYPE + BluetoothDeviceUtil.getDeviceAddress(device);

        String[] tys;

        // types is null only when a caller passes an explicit null array; in that case only type
        // is saved.
        if(types == null){
            tys = new String[1];
        }else {
            tys = new String[types.length + 1];
        }

        tys[0] = type;

        if(types != null) {
            System.arraycopy(types, 0, tys, 1, types.length);
        }

        SPUtils.putString(cxt, key, BaseBean.getGson().toJson(tys));
    }


    /**
     * Delays in milliseconds that subclasses use for the timeout messages below.
     */
    protected final long DEFAULT_BOND_TIMEOUT = 33000;
    protected final long DEFAULT_CONNECT_TIMEOUT = 7000; // 7s
    protected final long DEFAULT_LOGIN_TIMEOUT = 7000; // 7s

    /**
     * Values for Message.what, dispatched by the subclass's handleMessage. Timeout messages carry
     * the device as obj, so hasMessages(what, device) can find a pending timeout for one device.
     */
    protected final int MSG_CONNECT_DEVICE = 10;
    protected final int MSG_BOND_DEVICE_TIMEOUT = 15;
    protected final int MSG_CONNECT_DEVICE_TIMEOUT = 16;
    protected final int MSG_LOGIN_DEVICE_TIMEOUT = 17;
    protected final int MSG_DISCONNECT_DEVICE = 20;

    protected final Handler mHandler;
    protected final Context mCxt;
    protected final String mType;
    protected final Protocol mProtocol;
    protected final OnDeviceStateCallback mCallback;
    /**
     * Builds the login task from (context, type, device); the result may be null, and the subclass
     * checks for that.
     */
    protected final ConditionSupplier3<Single<? extends LoginResult>, Context, String, BluetoothDevice> mLoginSupplier;
    /**
     * Builds a failed LoginResult from (context, error code, message, cause) for timeouts and
     * errors.
     */
    protected final ConditionSupplier4<? extends LoginResult, Context, Integer, String, Throwable> mLoginFailedCreateSupplier;

    /**
     * Non-null while a connection to this device is in progress or open; reset sets it back to
     * null.
     */
    protected BluetoothDevice mDevice;
    protected LoginResult mLoginResult;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public Connection(@NonNull Context cxt,
                      @NonNull String type,
                      @NonNull Protocol protocol,
                      @NonNull OnDeviceStateCallback callback,
                      @NonNull ConditionSupplier4<? extends LoginResult, Context, Integer, String, Throwable> loginFailedCreateSupplier,
                      @NonNull ConditionSupplier3<Single<? extends LoginResult>, Context, String, BluetoothDevice> loginSupplier)
    {
        mCxt = cxt;
        mType = type;
        mProtocol = protocol;
        mCallback = callback;
        mLoginSupplier = loginSupplier;
        mLoginFailedCreateSupplier = loginFailedCreateSupplier;

        // Every message and Handler.Callback call runs on the main thread, so connection steps are
        // handled one at a time in queue order.
        mHandler = new Handler(Looper.getMainLooper(), this);

        mProtocol.setConnection(this);

        // bluetooth device connection/bond/discovery state listen
        BluetoothStateReceiver
                .from(cxt)
                .addOnBluetoothStateListener(this);
    }


    /**
     * Null is ignored; added subscriptions are disposed by disposeAll or release.
     */
    public void addDisposable(Disposable disposable){
        if(disposable == null){
            return;
        }
        mDisposables.add(disposable);
    }

    /**
     * clear disposes every tracked subscription but leaves the container usable for later ones,
     * unlike dispose.
     */
    public void disposeAll(){
        mDisposables.clear();
    }

    @Override
    public void enableLog(boolean enabled) {
        IDefaultLogTool.super.enableLog(enabled);
    }

    @Override
    public void enableLogToFile(Context cxt, boolean enabled) {
        IDefaultLogTool.super.enableLogToFile(cxt, enabled);
    }

    @Override
    public String errorCode2String(int code) {
        return BltErrors.super.errorCode2String(code);
    }

    public abstract void connect(BluetoothDevice device);

    public abstract void disconnect();

    @Override
    public String getCause(Throwable throwable) {
        return IDefaultLogTool.super.getCause(throwable);
    }

    public Context getContext(){
        return mCxt;
    }

    public BluetoothDevice getDevice(){
        return mDevice;
    }


    @Override
    public ErrBody getErrorBody(Throwable throwable) {
        return IDefaultLogTool.super.getErrorBody(throwable);
    }

    @Override
    public String getErrorMsg(Throwable throwable) {
        return IDefaultLogTool.super.getErrorMsg(throwable);
    }

    @Override
    public String getLogTag() {
        return IDefaultLogTool.super.getLogTag();
    }

    public LoginResult getLoginResult() {
        return mLoginResult;
    }

    public Protocol getProtocol() {
        return mProtocol;
    }

    @Override
    public String getThrowableStr(Throwable throwable) {
        return IDefaultLogTool.super.getThrowableStr(throwable);
    }

    public String getType(){
        return mType;
    }

    /**
     * Base check only: a device is set. Subclasses may tighten it, and isLoggedInSuccess uses
     * whichever version applies.
     */
    public boolean isConnected(){
        return mDevice != null;
    }

    public boolean isLoggedInSuccess() {
        return isConnected() && mLoginResult != null && mLoginResult.isLoginSuccess();
    }

    @Override
    public void log(String msg) {
        IDefaultLogTool.super.log(msg);
    }

    @Override
    public void loge(String msg) {
        IDefaultLogTool.super.loge(msg);
    }

    /**
     * Listener callbacks fall back to the interface defaults, so subclasses override only the
     * events they react to.
     */
    @Override
    public boolean onBluetoothACLStateChanged(boolean isConnected, int flags, BluetoothDevice device) {
        return BluetoothStateReceiver.OnBluetoothStateListener.super.onBluetoothACLStateChanged(isConnected, flags, device);
    }

    @Override
    public boolean onBluetoothBondStateChanged(int state, int prevState, BluetoothDevice device) {
        return BluetoothStateReceiver.OnBluetoothStateListener.super.onBluetoothBondStateChanged(state, prevState, device);
    }

    @Override
    public boolean onBluetoothConnectionStateChanged(int state, int prevState, BluetoothDevice device) {
        return BluetoothStateReceiver.OnBluetoothStateListener.super.onBluetoothConnectionStateChanged(state, prevState, device);
    }

    @Override
    public boolean onBluetoothDiscoveryStateChanged(boolean isStarted, boolean isFinished, BluetoothDevice device) {
        return BluetoothStateReceiver.OnBluetoothStateListener.super.onBluetoothDiscoveryStateChanged(isStarted, isFinished, device);
    }

    @Override
    public boolean onBluetoothStateChanged(int state, int prevState) {
        return BluetoothStateReceiver.OnBluetoothStateListener.super.onBluetoothStateChanged(state, prevState);
    }

    /**
     * Order matters: reset runs first because it reads the pending bond timeout before messages
     * are cleared, and the final removal drops anything queued during release.
     */
    @CallSuper
    public void release(){

        reset();

        disposeAll();

        getProtocol().release();

        BluetoothStateReceiver.from(mCxt).removeOnBluetoothStateListener(this);

        mHandler.removeCallbacksAndMessages(null);
    }

    @CallSuper
    public void reset(){
        // Captured before the fields are cleared so the log and bond cancel below still see the
        // device.
        BluetoothDevice device = mDevice;

        // a pending bond timeout means bonding is still in progress; read it before the queue is cleared
        boolean bondPending = device != null && mHandler.hasMessages(MSG_BOND_DEVICE_TIMEOUT, device);

        mDevice = null;
        mLoginResult = null;

        // Drops every pending timeout and queued connect or disconnect request, for all devices.
        mHandler.removeCallbacksAndMessages(null);

        if(device != null){
            log("reset " +  BluetoothDeviceUtil.deviceInfo(mCxt, device));

            // Cancels only when bonding was started and has not finished; a device that is already
            // bonded stays bonded.
            if(bondPending &&
                    !BluetoothDeviceUtil.isBonded(mCxt, device)
            ){
                log("reset cancelBondProcess");
                BluetoothDeviceUtil.cancelBondProcess(mCxt, device);
            }
        }
    }

    @Override
    public void writeCrashLogToFile(Context cxt, Throwable throwable) {
        IDefaultLogTool.super.writeCrashLogToFile(cxt, throwable);
    }

    @Override
    public void loge(String msg, Throwable throwable) {
        IDefaultLogTool.super.loge(msg, throwable);
    }

    @Override
    public void loge(Throwable throwable) {
        IDefaultLogTool.super.loge(throwable);
    }
}
