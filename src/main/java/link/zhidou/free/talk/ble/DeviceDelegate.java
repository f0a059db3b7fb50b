/*
 * Manages the device-control service (DeviceCtrlService) on the app's behalf. tryInit starts the
 * service, in the foreground when the platform and permissions allow, and binds to it one second
 * later. When the binder arrives, the latest start or stop request saved in isStart is replayed,
 * and callbacks queued while unbound are registered with the binder. Until then, queries return
 * false or null and most commands are dropped. The exceptions are start and stop, which are
 * remembered, changeDeviceType, which falls back to Connection, and callback registration, which
 * is queued. Registration and removal are posted to the main looper, where ServiceConnection
 * callbacks also arrive.
 */
package link.zhidou.free.talk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.device.PrevDevicePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.bean.ValuePair3;
import link.zhidou.zdlibrary.blt.device.Connection;
import link.zhidou.zdlibrary.blt.device.ConnectionManager;
import link.zhidou.zdlibrary.blt.device.ConnectionManagerService;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.blt.device.Protocol;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;
import link.zhidou.zdlibrary.log.IDefaultLogTool;
import link.zhidou.zdlibrary.permission.PermissionUtils;
import link.zhidou.zdlibrary.ref.ComparableWeakRef;

public class DeviceDelegate implements ConnectionManager, IDefaultLogTool {
    /**
     * Runs bindRunnable and callback registration and removal on the main thread; release removes
     * every post still pending here.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected, and set back to null by onServiceDisconnected and release, so
     * every use below checks it first.
     */
    private ConnectionManagerService<DeviceLoginResp>.MBinder mBinder;
    /**
     * Callbacks waiting for a binder, keyed by device type and held weakly so a queued listener
     * can still be collected; drained and cleared on connection.
     */
    private final Map<String, List<ComparableWeakRef<OnDeviceStateCallback>>> callbacks = new HashMap<>();

    /**
     * Posted by tryInit one second after the service is started; BIND_AUTO_CREATE also creates the
     * service if it is not running by the time this runs.
     */
    private final Runnable bindRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBinder != null) {
                return;
            }
            log("bindService");
            BaseApp.getContext().bindService(new Intent(BaseApp.getContext(),
                    DeviceCtrlService.class), mDeviceCtrlServiceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
    };

    private final ServiceConnection mDeviceCtrlServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            log("onServiceConnected");
            mBinder = (ConnectionManagerService.MBinder) binder;
            // Replays the last start/stop request made while unbound. With no start call yet,
            // isStart.v3 is false, so a fresh connection sends stop().
            if (isStart.v3) {
                mBinder.start(isStart.v1, isStart.v2);
            } else {
                mBinder.stop();
            }
            // Null lists and weak references whose callbacks were already collected are skipped.
            for (Map.Entry<String, List<ComparableWeakRef<OnDeviceStateCallback>>> entry : callbacks.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (ComparableWeakRef<OnDeviceStateCallback> ref : entry.getValue()) {
                    OnDeviceStateCallback callback = ref == null ? null : ref.get();
                    if (callback == null) {
                        continue;
                    }
                    mBinder.registerDeviceStateCallback(entry.getKey(), callback);
                }
            }
            // Emptied so the same entries are not replayed on a later connection.
            callbacks.clear();
            // Same condition tryInit uses to choose startForegroundService, so the binder is asked
            // to go foreground exactly when the service was started that way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && (!DeviceInfos.isTranslatorChannelHuaweiOrHonor(MApp.get()) || MApp.huaweiForeground)
                    && (PermissionUtils.hasPermissions(MApp.get(), IPermission.PERMISSION_RECORD)
                    || PermissionUtils.hasPermissions(MApp.get(), IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION))) {
                mBinder.foreground();
            }
            // Clears the throttle so that after a later disconnection tryInit can start the
            // service again at once.
            serviceStartTime = 0;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("onServiceDisconnected");
            mBinder = null;
            serviceStartTime = 0;
        }
    };

    /**
     * Elapsed-realtime ms of the last start from tryInit; 0 means none pending. Volatile because
     * it is read and written from the main thread and from callers of tryInit and release.
     */
    private volatile long serviceStartTime;
    /**
     * v1 is the device type, v2 the clientEnable flag, v3 whether a start is wanted; starts as
     * "kb", true, not started.
     */
    private final ValuePair3<String, Boolean, Boolean> isStart = new ValuePair3<>("kb", true, false);

    /**
     * Returns this for chaining; any exception from starting the service is logged and swallowed,
     * leaving serviceStartTime unchanged.
     */
    public DeviceDelegate tryInit() {
        // Throttles restarts. If a start happened at 50000 ms elapsed, calls before 60000 ms
        // return without starting the service again. With no start yet there is nothing to wait
        // for, however soon after boot this runs.
        if (mBinder != null || (serviceStartTime != 0 && SystemClock.elapsedRealtime() - serviceStartTime < 10000L)) {
            return this;
        }
        try {
            Intent intent = new Intent(BaseApp.getContext(), DeviceCtrlService.class);
            // Foreground start needs API 26+, the DeviceInfos channel check passing or
            // MApp.huaweiForeground set, and at least one of the two permission groups; otherwise
            // a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && (!DeviceInfos.isTranslatorChannelHuaweiOrHonor(MApp.get()) || MApp.huaweiForeground)
                    && (PermissionUtils.hasPermissions(MApp.get(), IPermission.PERMISSION_RECORD)
                    || PermissionUtils.hasPermissions(MApp.get(), IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION))) {
                log("startForegroundService");
                BaseApp.getContext().startForegroundService(intent);
            } else {
                log("startService");
                BaseApp.getContext().startService(intent);
            }
            serviceStartTime = SystemClock.elapsedRealtime();
            // Removing first keeps at most one bind pending when tryInit runs again before the
            // delay expires.
            mUIHandler.removeCallbacks(bindRunnable);
            mUIHandler.postDelayed(bindRunnable, 1000);
        } catch (Exception e) {
            loge("tryInit DeviceDelegate err: ", e);
        }
        return this;
    }

    /**
     * Saves the arguments even when unbound so onServiceConnected can apply them later.
     */
    @Override
    public void start(String type, boolean clientEnable) {
        isStart.v1 = type;
        isStart.v2 = clientEnable;
        isStart.v3 = true;
        if (mBinder != null) {
            mBinder.start(type, clientEnable);
        }
    }

    /**
     * Keeps v1 and v2, so a later start is not needed to remember the type for replay.
     */
    @Override
    public void stop() {
        isStart.v3 = false;
        if (mBinder != null) {
            mBinder.stop();
        }
    }

    @Override
    public void foreground() {
        if (mBinder != null) {
            mBinder.foreground();
        }
    }

    /**
     * Nulls mBinder before unbinding because unbindService does not invoke onServiceDisconnected.
     * It also drops any queued bind and queued register/unregister posts, and resets the throttle.
     */
    @Override
    public void release() {
        log("release");
        serviceStartTime = 0;
        if (mBinder != null) {
            mBinder = null;
            BaseApp.getContext().unbindService(mDeviceCtrlServiceConnection);
            BaseApp.getContext().stopService(new Intent(BaseApp.getContext(), DeviceCtrlService.class));
        }
        mUIHandler.removeCallbacksAndMessages(null);
        callbacks.clear();
    }

    /**
     * Static lookup on DeviceCtrlService, so it answers even while unbound.
     */
    @Override
    public Protocol<? extends Connection> getProtocol(String type) {
        return DeviceCtrlService.getProtocol(type);
    }

    /**
     * Cast fails with ClassCastException if the "kb" protocol is not a ProtocolKB; a null protocol
     * is returned as null.
     */
    public ProtocolKB getProtocolKB() {
        return (ProtocolKB) getProtocol("kb");
    }

    @Override
    public boolean isLoggedInSuccess(String type) {
        return mBinder != null && mBinder.isLoggedInSuccess(type);
    }

    @Override
    public boolean isConnected(String type) {
        return mBinder != null && mBinder.isConnected(type);
    }

    /**
     * Saved previous-device preferences are cleared only when bound; unbound, nothing happens.
     */
    @Override
    public void disconnect(String type) {
        if (mBinder != null) {
            PrevDevicePrefs.clearPrevConnectedDevice(MApp.get());
            mBinder.disconnect(type);
        }
    }

    @Override
    public BluetoothDevice getLoggedDevice(String type) {
        return mBinder == null ? null : mBinder.getLoggedDevice(type);
    }

    @Override
    public DeviceLoginResp getLoginResult(String type) {
        return mBinder == null ? null : mBinder.getLoginResult(type);
    }

    @Override
    public BluetoothDevice getDevice(String type) {
        return mBinder == null ? null : mBinder.getDevice(type);
    }

    @Override
    public void connect(String type, BluetoothDevice device) {
        if (mBinder != null) {
            mBinder.connect(type, device);
        }
    }

    @Override
    public LoginResult getErrorLoginResult(String type) {
        return mBinder == null ? null : mBinder.getErrorLoginResult(type);
    }

    /**
     * Unbound, the type change is written directly through Connection.setDeviceType.
     */
    @Override
    public void changeDeviceType(BluetoothDevice device, String newType, String... newModels) {
        if (mBinder != null) {
            mBinder.changeDeviceType(device, newType, newModels);
        } else {
            Connection.setDeviceType(MApp.get(), device, newType, newModels);
        }
    }

    /**
     * Checks in order: logged in gives an empty prompt, then a stored login error, then connected,
     * then a known device. Unbound, every check fails and the result is the not-connected text.
     */
    public String getDeviceStatePrompt(String type) {
        if (isLoggedInSuccess(type)) {
            return "";
        } else {
            LoginResult result = getErrorLoginResult(type);
            if (result != null) {
                return MApp.get().getResources().getString(R.string.common_device_login_failure) + " - " + result.getErrorMsg();
            }
            if (isConnected(type)) {
                return MApp.get().getResources().getString(R.string.common_waiting_for_login);
            }
            if (getDevice(type) != null) {
                return MApp.get().getResources().getString(R.string.common_connecting);
            }
        }
        return MApp.get().getResources().getString(R.string.device_not_connected);
    }

    /**
     * Takes effect asynchronously on the main thread. Unbound, only a callback not already equal
     * to a queued ComparableWeakRef is added, and only that new one is told onDeviceNotFound with
     * error code 0.
     */
    @Override
    public void registerDeviceStateCallback(String type, OnDeviceStateCallback callback) {
        mUIHandler.post(() -> {
            log("registerDeviceStateCallback");
            if (mBinder != null) {
                mBinder.registerDeviceStateCallback(type, callback);
            } else {
                List<ComparableWeakRef<OnDeviceStateCallback>> list = callbacks.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                }
                ComparableWeakRef<OnDeviceStateCallback> weakRef = new ComparableWeakRef<>(callback);
                if (!list.contains(weakRef)) {
                    list.add(weakRef);
                    callback.onDeviceNotFound(type, new ErrBody(0, ""));
                }
                // Stores the list back so a newly created one is kept in the map.
                callbacks.put(type, list);
            }
        });
    }

    /**
     * Unbound, removes a matching queued entry; a callback already handed to a binder is removed
     * only by a bound call.
     */
    @Override
    public void unregisterDeviceStateCallback(String type, OnDeviceStateCallback callback) {
        mUIHandler.post(() -> {
            log("unregisterDeviceStateCallback");
            if (mBinder != null) {
                mBinder.unregisterDeviceStateCallback(type, callback);
            } else {
                List<ComparableWeakRef<OnDeviceStateCallback>> list = callbacks.get(type);
                if (list != null) {
                    list.remove(new ComparableWeakRef<>(callback));
                }
            }
        });
    }

    /**
     * Disabling also disconnects a connected "kb" device, which clears its saved previous-device
     * entry.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            start("kb", true);
        } else {
            stop();
            if (isConnected("kb")) {
                disconnect("kb");
            }
        }
    }

    //////////////////////
    // IDefaultLogTool
    // //////////////////

    @Override
    public String getLogTag() {
        return "DeviceDelegate";
    }

    //////////////////////
    // LogDelegate
    // /////////////////

    @Override
    public void enableLog(boolean enable) {
        IDefaultLogTool.super.enableLog(enable);
    }

    @Override
    public void writeCrashLogToFile(Context cxt, Throwable throwable) {
        IDefaultLogTool.super.writeCrashLogToFile(cxt, throwable);
    }

    @Override
    public void enableLogToFile(Context cxt, boolean writeToFile) {
        IDefaultLogTool.super.enableLogToFile(cxt, writeToFile);
    }

    @Override
    public void log(String msg) {
        IDefaultLogTool.super.log(msg);
    }

    @Override
    public void loge(String msg) {
        IDefaultLogTool.super.loge(msg);
    }

    @Override
    public void loge(Throwable throwable) {
        IDefaultLogTool.super.loge(throwable);
    }

    @Override
    public void loge(String msg, Throwable err) {
        IDefaultLogTool.super.loge(msg, err);
    }

    @Override
    public String getErrorMsg(Throwable throwable) {
        return IDefaultLogTool.super.getErrorMsg(throwable);
    }

    @Override
    public String getCause(Throwable throwable) {
        return IDefaultLogTool.super.getCause(throwable);
    }

    @Override
    public String getThrowableStr(Throwable throwable) {
        return IDefaultLogTool.super.getThrowableStr(throwable);
    }

    @Override
    public ErrBody getErrorBody(Throwable throwable) {
        return IDefaultLogTool.super.getErrorBody(throwable);
    }

    @Override
    public String errorCode2String(int errCode) {
        // Uses ConnectionManager's default mapping of error codes.
        return ConnectionManager.super.errorCode2String(errCode);
    }
}
