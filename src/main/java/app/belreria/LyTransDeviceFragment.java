/*
 * Home tab for the "kb" device that shows the connected device name, its status and battery level,
 * with three entries that open cross-app, video-call and voice-call translation screens.
 * updateConnectionUi rebuilds the connection area on view creation, on resume and on each
 * device-state or battery callback. The two callback objects are registered when the tab becomes
 * selected and unregistered when it is deselected and again on release.
 */
package app.belreria;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseHomeFragment;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.free.talk.databinding.FragmentLyTransDeviceBinding;
import link.zhidou.free.talk.ui.activity.LyCallTransActivity;
import link.zhidou.free.talk.ui.activity.LyCrossAppTransActivity;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.pref.SPUtils;

public class LyTransDeviceFragment extends BaseHomeFragment<FragmentLyTransDeviceBinding> implements View.OnClickListener {
    @Override
    public void initView(View view) {
        mBinding.vCrossApp.setOnClickListener(this);
        mBinding.vVideoCall.setOnClickListener(this);
        mBinding.vVoiceCall.setOnClickListener(this);
        updateConnectionUi();
    }

    @Override
    public void onClick(View view) {
        if (mBinding.vCrossApp == view) {
            LyCrossAppTransActivity.startSelf(getContext());
        } else if (mBinding.vVideoCall == view) {
            // Video and voice calls share one activity; the boolean is true for video and false
            // for voice.
            LyCallTransActivity.startSelf(getContext(), true);
        } else if (mBinding.vVoiceCall == view) {
            LyCallTransActivity.startSelf(getContext(), false);
        }
    }

    @Override
    public void onLocaleChanged() {
        mBinding.tvConnectedTip.setText(R.string.common_device_connected);
        mBinding.tvCrossApp.setText(R.string.common_cross_app_trans);
        mBinding.tvVideoCall.setText(R.string.common_video_call);
        mBinding.tvVoiceCall.setText(R.string.common_voice_call);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateConnectionUi();
    }

    @Override
    public void onSelectStateChanged(boolean isSelected) {
        super.onSelectStateChanged(isSelected);
        // Updates reach this tab only while it is selected; release unregisters again so the
        // callbacks are not left registered after the fragment goes away.
        if (isSelected) {
            MApp.getDeviceDelegate().registerDeviceStateCallback("kb", deviceStateCallback);
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).registerCallback(protocolKbCallback);
        } else {
            MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", deviceStateCallback);
            ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(protocolKbCallback);
        }
    }

    @Override
    public void release() {
        super.release();
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", deviceStateCallback);
        ((ProtocolKB) MApp.getDeviceDelegate().getProtocol("kb")).unregisterCallback(protocolKbCallback);
    }

    public final void updateConnectionUi() {
        // The device name is shown even when not logged in; the status text and the connected area
        // both follow isLoggedInSuccess.
        mBinding.tvConnectedName.setText(BluetoothDeviceUtil.getDeviceName(MApp.get(), MApp.getDeviceDelegate().getDevice("kb")));
        mBinding.tvConnectedTip.setText(MApp.getDeviceDelegate().isLoggedInSuccess("kb") ? R.string.common_connected : R.string.common_device_not_connected);
        showBatteryLevel();
        mBinding.clytConnected.setVisibility(MApp.getDeviceDelegate().isLoggedInSuccess("kb") ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the stored battery level while the device is signed in, as the home tab does.
     */
    private void showBatteryLevel() {
        // The level comes from the stored "ELECTRICITY" value, default 0; a stored 0 or less, or
        // no successful login, hides the battery view.
        int batteryLevel = SPUtils.getInt(MApp.get(), "ELECTRICITY", 0);
        boolean show = MApp.getDeviceDelegate().isLoggedInSuccess("kb") && batteryLevel > 0;
        mBinding.vCustomBattery.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mBinding.vCustomBattery.setBatteryLevel(batteryLevel);
        }
    }

    /**
     * Every device event, whatever its deviceType, only triggers a full refresh of the connection
     * area.
     */
    public final OnDeviceStateCallback deviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public void onDeviceConnected(String deviceType, BluetoothDevice device) {
            updateConnectionUi();
        }

        @Override
        public void onDeviceDisConnected(String deviceType, BluetoothDevice device) {
            updateConnectionUi();
        }

        @Override
        public void onDeviceLoginResult(String deviceType, BluetoothDevice device, LoginResult loginResult) {
            updateConnectionUi();
        }

        @Override
        public boolean onDeviceLoginFailed(String deviceType, BluetoothDevice device, ErrBody error) {
            updateConnectionUi();
            return false;
        }

        @Override
        public void onDeviceNotFound(String deviceType, ErrBody errBody) {
            updateConnectionUi();
        }
    };
    /**
     * A battery change refreshes the whole area; the level shown comes from the stored preference,
     * not from the power argument.
     */
    public final ProtocolKB.ProtocolKBCallback protocolKbCallback = new ProtocolKB.ProtocolKBCallback() {
        @Override
        public void onDeviceBatteryChanged(String deviceType, int power) {
            updateConnectionUi();
        }
    };
}
