/*
 * Shows a connect prompt for one Bluetooth device type and hides itself once that device has
 * logged in. After inflation, attach stores the type, draws the current state, registers a state
 * callback with the app's device delegate and wires the button. The callback redraws through
 * refresh on connect and login events, forwards scan, discovery and message events to
 * DeviceCallbackDispatcher, and reports readiness to an optional listener. The callback stays
 * registered until the view leaves its window. Every state shown is read back from the delegate
 * rather than kept in the view.
 */
package link.zhidou.free.talk.weight;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.device.DeviceCallbackDispatcher;

import java.util.UUID;

import link.zhidou.app.base.IPermission;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.databinding.ViewDeviceConnectStateBinding;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.log.IDefaultLogTool;

/**
 * 设备连接状态View
 *
 */
public class DeviceConnectStateView extends LinearLayout implements IDefaultLogTool {

    /**
     * Used as the key for every delegate query, registration and unregistration; attach replaces
     * this default.
     */
    private String deviceType = "kb";
    private ViewDeviceConnectStateBinding mBinding;

    public DeviceConnectStateView(Context context) {
        super(context);
        init();
    }

    public DeviceConnectStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceConnectStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // In the layout editor nothing is inflated and mBinding stays null, so attach, refresh and
        // setTextSize must not run there.
        if (isInEditMode()){
            return;
        }
        // Inflating with this as root adds the layout's views as children of this LinearLayout,
        // and binding the returned root gives direct access to tvConnect and tvConnectInfo.
        View inflate = View.inflate(getContext(), R.layout.view_device_connect_state, this);
        mBinding = ViewDeviceConnectStateBinding.bind(inflate);
    }


    /**
     * 绑定Activity，用来跳转设置，请求权限
     *
     * @param activity
     */
    public void attach(Activity activity, String type) {
        // The type is set first so refresh, the registration and the click handler all use the new
        // type.
        deviceType = type;
        refresh();
        // Only attach registers, so a view removed from its window and added back gets no
        // callbacks until attach runs again.
        MApp.getDeviceDelegate().registerDeviceStateCallback(deviceType, mOnDeviceStateCallback);
        mBinding.tvConnect.setOnClickListener(v -> {
            // The IPermission check runs on each click, not at attach, so an activity without it
            // fails only when the button is pressed.
            if (activity instanceof IPermission) {
                IPermission permission = (IPermission) activity;
                // A false result ends this click; the user has to press again once the permissions
                // are granted.
                if (!permission.checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
                    return;
                }
            } else {
                throw new RuntimeException("IPermission not implement! We need it for permission request!");
            }
            // These three cases follow the same delegate state that refresh uses for the label:
            // logged in only redraws, which hides the view; connected but not logged in re-enables
            // the delegate, matching the retry label; otherwise the system Bluetooth settings
            // screen opens.
            if (MApp.getDeviceDelegate().isLoggedInSuccess(deviceType)) {
                refresh();
            } else if (MApp.getDeviceDelegate().isConnected(deviceType)) {
                MApp.getDeviceDelegate().setEnabled(true);
            } else {
                activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });
    }

    /**
     * Passes itself as the source to DeviceCallbackDispatcher for scan, discovery, message and
     * scan-error events, while connection and login events redraw and, when the flow ends, notify
     * the ready listener.
     */
    private final OnDeviceStateCallback mOnDeviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public String errorCode2String(int code) {
            return OnDeviceStateCallback.super.errorCode2String(code);
        }

        @Override
        public void onDeviceScanStart(String type) {
            DeviceCallbackDispatcher.notifyScanStart(this, type);
        }

        @Override
        public void onDeviceScanStop(String type) {
            DeviceCallbackDispatcher.notifyScanStop(this, type);
        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            DeviceCallbackDispatcher.notifyDeviceLost(this, device);
        }

        @Override
        public void onDeviceFound(String type, BluetoothDevice device) {
            //发现设备，就是device中有一些蓝牙扫描过程中的设备，这里不做处理
            DeviceCallbackDispatcher.notifyDeviceFound(this, type, device);
        }

        @Override
        public void onDeviceNotFound(String type, ErrBody e) {
            // Not finding the device, a failed connect, a disconnect and a failed login all report
            // false, so the listener sees not-ready for each of these endings.
            refresh();
            if (mOnDeviceReadyListener != null) {
                mOnDeviceReadyListener.onDeviceReadyChanged(false);
            }
        }

        @Override
        public void onDeviceConnectStart(String type, BluetoothDevice device) {
            refresh();
        }

        @Override
        public boolean onDeviceConnectFailed(String type, BluetoothDevice device, ErrBody e) {
            refresh();
            if (mOnDeviceReadyListener != null) {
                mOnDeviceReadyListener.onDeviceReadyChanged(false);
            }
            return false;
        }

        @Override
        public void onDeviceConnected(String type, BluetoothDevice device) {
            refresh();
        }

        @Override
        public void onDeviceDisConnected(String type, BluetoothDevice device) {
            refresh();
            if (mOnDeviceReadyListener != null) {
                mOnDeviceReadyListener.onDeviceReadyChanged(false);
            }
        }

        @Override
        public void onDeviceLoginStart(String type, BluetoothDevice device) {
            refresh();
        }

        @Override
        public boolean onDeviceLoginFailed(String type, BluetoothDevice device, ErrBody e) {
            refresh();
            if (mOnDeviceReadyListener != null) {
                mOnDeviceReadyListener.onDeviceReadyChanged(false);
            }
            return false;
        }

        @Override
        public void onDeviceLoginResult(String type, BluetoothDevice device, LoginResult result) {
            // Any login result counts as ready: the listener gets true without the result being
            // inspected, while refresh decides visibility from isLoggedInSuccess.
            refresh();
            if (mOnDeviceReadyListener != null) {
                mOnDeviceReadyListener.onDeviceReadyChanged(true);
            }
        }

        @Override
        public boolean onDeviceMessage(String type, BluetoothDevice device, UUID service, UUID characteristic, byte[] value) {
            // The dispatcher's answer is handed back to the delegate unchanged.
            return DeviceCallbackDispatcher.notifyMessage(this, type, device, service, characteristic, value);
        }

        @Override
        public void onDeviceScanError(String type, ErrBody e) {
            DeviceCallbackDispatcher.notifyScanError(this, type, e);
        }
    };

    @Override
    public void onDetachedFromWindow() {
        // Unregisters with the deviceType stored now, which is the key attach registered with
        // unless attach was later called with another type.
        MApp.getDeviceDelegate().unregisterDeviceStateCallback(deviceType, mOnDeviceStateCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Sets one size on both the prompt and the button; unit is a TypedValue unit such as
     * COMPLEX_UNIT_SP.
     */
    public void setTextSize(int unit, float size) {
        mBinding.tvConnectInfo.setTextSize(unit, size);
        mBinding.tvConnect.setTextSize(unit, size);
    }

    /**
     * When logged in, the view hides and nothing else is updated; otherwise it shows the
     * delegate's prompt text and labels the button retry when a connection exists without a
     * successful login, or connect when there is no connection.
     */
    public void refresh() {
        boolean isLoggedInSuccess = MApp.getDeviceDelegate().isLoggedInSuccess(deviceType);
        if (isLoggedInSuccess) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String deviceStatePrompt = MApp.getDeviceDelegate().getDeviceStatePrompt(deviceType);
        mBinding.tvConnectInfo.setText(deviceStatePrompt);
        mBinding.tvConnect.setText(MApp.getDeviceDelegate().isConnected(deviceType) ? R.string.common_retry : R.string.device_connecte);
    }

    /**
     * Returns true exactly when refresh would hide the view, since both read isLoggedInSuccess for
     * the same type.
     */
    public boolean isReady() {
        return MApp.getDeviceDelegate().isLoggedInSuccess(deviceType);
    }

    /**
     * Each logging override delegates to the IDefaultLogTool default; only getLogTag supplies a
     * value of its own.
     */
    @Override
    public void enableLog(boolean enable) {
        IDefaultLogTool.super.enableLog(enable);
    }

    @Override
    public void enableLogToFile(Context context, boolean enable) {
        IDefaultLogTool.super.enableLogToFile(context, enable);
    }

    @Override
    public String getCause(Throwable e) {
        return IDefaultLogTool.super.getCause(e);
    }

    @Override
    public ErrBody getErrorBody(Throwable e) {
        return IDefaultLogTool.super.getErrorBody(e);
    }

    @Override
    public String getErrorMsg(Throwable e) {
        return IDefaultLogTool.super.getErrorMsg(e);
    }

    @Override
    public String getLogTag() {
        return "DeviceConnectStateView";
    }

    @Override
    public String getThrowableStr(Throwable e) {
        return IDefaultLogTool.super.getThrowableStr(e);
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
    public void loge(String msg, Throwable e) {
        IDefaultLogTool.super.loge(msg, e);
    }

    @Override
    public void loge(Throwable e) {
        IDefaultLogTool.super.loge(e);
    }

    @Override
    public void writeCrashLogToFile(Context context, Throwable e) {
        IDefaultLogTool.super.writeCrashLogToFile(context, e);
    }

    /**
     * Called with true after any login result and with false after not found, connect failure,
     * disconnect or login failure.
     */
    public interface OnDeviceReadyListener {
        void onDeviceReadyChanged(boolean isReady);
    }

    /**
     * Optional and read at event time; events that arrive before it is set are not replayed.
     */
    private OnDeviceReadyListener mOnDeviceReadyListener;

    public void setOnDeviceReadyListener(OnDeviceReadyListener listener) {
        this.mOnDeviceReadyListener = listener;
    }

}
