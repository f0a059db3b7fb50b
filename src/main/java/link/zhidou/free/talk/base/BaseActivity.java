/*
 * Base screen that ties each activity to the "kb" device connection and its permissions. onCreate,
 * onNewIntent, onResume and a device disconnect all check the "kb" login and, if it is not logged
 * in, open the connect screen through startConnectActivity. That method returns early on the
 * exempt screens and whenever a call screen is on top. The activity registers as a "kb"
 * device-state listener in onCreate and unregisters in release. Permission results switch the
 * device delegate on or off, and a key-down message from the device makes the foreground activity
 * request the record permission.
 */
package link.zhidou.free.talk.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import link.zhidou.app.base.IPermission;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ble.ProtocolKB;
import link.zhidou.free.talk.ui.activity.AboutActivity;
import link.zhidou.free.talk.ui.activity.ConnectActivity;
import link.zhidou.free.talk.ui.activity.SplashActivity;
import link.zhidou.free.talk.ui.activity.WebViewActivity;
import link.zhidou.free.talk.ui.activity.call.BaseCallActivity;
import link.zhidou.free.talk.ui.activity.call.CallActivity;
import link.zhidou.free.talk.ui.activity.call.CallRoomActivity;
import link.zhidou.free.talk.ui.activity.call.InvitationCallActivity;
import link.zhidou.free.talk.ui.activity.call.JoinCallActivity;
import link.zhidou.free.talk.ui.activity.call.ReceivedInvitationActivity;
import link.zhidou.free.talk.ui.activity.call.VideoCallActivity;
import link.zhidou.free.talk.ui.activity.call.VideoCallInvitedActivity;
import link.zhidou.free.talk.ui.activity.call.VoiceCallInvitedActivity;
import link.zhidou.smatch.ScreenUtil;
import link.zhidou.zdlibrary.arrays.ArrayUtil;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.bean.ValuePair;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;
import link.zhidou.zdwidget.popup.SimpleMsgDialog;

public abstract class BaseActivity<T extends ViewBinding> extends link.zhidou.app.base.BaseActivity<T> implements OnDeviceStateCallback {
    /**
     * Static, so every instance shares one value. Each scaleToRatio call gets the last result as
     * its final argument and stores the new one here.
     */
    private static float targetRatio = 0.5f;

    // 视频通话时所需要的权限列表
    public static final String[] PERMISSIONS_FOR_VIDEO_CALL = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    @Override
    public void release() {
        super.release();
        // Uses the same "kb" key as the registration in onCreate. If the keys differed, the
        // destroyed activity would stay registered and keep getting disconnect and message
        // callbacks.
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", this);
    }

    /**
     * Called from several lifecycle and device callbacks, so it can run many times. The guards
     * below keep it from reopening the connect screen over itself or interrupting other flows.
     */
    private void startConnectActivity() {
        // Checks the type of this instance, so subclasses of these screens are exempt too. Without
        // this, ConnectActivity would relaunch itself from its own onResume.
        if (this instanceof ConnectActivity
                || this instanceof SplashActivity
                || this instanceof WebViewActivity
                || this instanceof BaseCallActivity
                || this instanceof AboutActivity
        ) {
            return;
        }
        // Even on a screen that is not exempt, the redirect is skipped while any call screen is
        // the app's top activity. This way a "kb" disconnect does not pull the user out of an
        // active or incoming call.
        if(MApp.get().isActivityAtTop(VideoCallActivity.class)
                || MApp.get().isActivityAtTop(VideoCallInvitedActivity.class)
                || MApp.get().isActivityAtTop(VoiceCallInvitedActivity.class)
                || MApp.get().isActivityAtTop(CallActivity.class)
                || MApp.get().isActivityAtTop(CallRoomActivity.class)
                || MApp.get().isActivityAtTop(InvitationCallActivity.class)
                || MApp.get().isActivityAtTop(JoinCallActivity.class)
                || MApp.get().isActivityAtTop(ReceivedInvitationActivity.class)
        ) {
            return;
        }
        ConnectActivity.startSelf(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity reused through a new intent skips onCreate, so the login check is repeated
        // here.
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            startConnectActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches a disconnect that happened while this screen was in the background and its
        // callback was ignored or missed.
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            startConnectActivity();
        }
    }

    /**
     * Subclasses must call super so the device delegate gets enabled.
     */
    @CallSuper
    @Override
    public void afterPermissionGranted(String... permissions) {
        super.afterPermissionGranted(permissions);
        // On the Huawei/Honor channel, the delegate is enabled only when this grant covers the
        // whole bluetooth-control-and-notification set. On other channels, any grant enables it,
        // for example one for the camera alone.
        if (DeviceInfos.isTranslatorChannelHuaweiOrHonor(MApp.get())
                && !ArrayUtil.containsAll(permissions, IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
            return;
        }
        // Enabling comes before foreground(), so the delegate is already on when it is moved to
        // the foreground.
        MApp.getDeviceDelegate().setEnabled(true);
        MApp.getDeviceDelegate().foreground();
    }

    @Override
    public void onPermissionDenied(List<String> foreverDenyList, String... permissions) {
        super.onPermissionDenied(foreverDenyList, permissions);
        // Disables the delegate only when the denied request held the full
        // bluetooth-and-notification set. Denying a request for only the camera leaves the device
        // enabled.
        if (ArrayUtil.containsAll(permissions, IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
            MApp.getDeviceDelegate().setEnabled(false);
        }
    }

    @Override
    public void onRationaleRefused(String... permissions) {
        super.onRationaleRefused(permissions);
        // Same rule as onPermissionDenied, applied when the user turns down the rationale dialog.
        if (ArrayUtil.containsAll(permissions, IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
            MApp.getDeviceDelegate().setEnabled(false);
        }
    }

    @Override
    public Dialog createRationaleDialog(Activity activity, String title, String message, DialogInterface.OnClickListener okOnClickListener, DialogInterface.OnClickListener cancelOnClickListener) {
        // Builds the dialog on this activity, not on the activity parameter. The title row is
        // hidden when the title is null or empty.
        return new SimpleMsgDialog(this)
                .setTitleStr(title)
                .showTitle(!TextUtils.isEmpty(title))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okOnClickListener)
                .setNegativeButton(android.R.string.cancel, cancelOnClickListener);
    }

    @Override
    public IPermission.RationaleMsg[] getRationaleMsg(String... permissions) {
        // Returns null when there is no activity to read strings from. When nothing applies, it
        // returns an empty array instead.
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        // Adds one entry per group that is fully contained in the request and not yet granted, in
        // this order: bluetooth, notification, record, camera, gallery. For example, a request for
        // CAMERA plus RECORD_AUDIO with neither granted yields at most a record entry and a camera
        // entry, both with the video-call description.
        List<IPermission.RationaleMsg> msgs = new ArrayList<>();
        // The hasPermissions check leaves out groups that are already granted. Re-asking for an
        // allowed permission therefore adds no explanation for it.
        if (ArrayUtil.containsAll(permissions, IPermission.PERMISSION_BLUETOOTH_CONTROL) && !hasPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL)) {
            String title = context.getString(R.string.permission_blt_title);
            String desc_title = context.getString(R.string.permission_blt_desc_title);
            String desc_content = context.getString(R.string.permission_blt_desc_content);
            msgs.add(new IPermission.RationaleMsg(title, desc_title, desc_content));
        }
        if (ArrayUtil.containsAll(permissions, IPermission.PERMISSION_NOTIFICATION) && !hasPermissions(IPermission.PERMISSION_NOTIFICATION)) {
            String title = context.getString(R.string.permission_notify_title);
            String desc_title = context.getString(R.string.permission_notify_desc_title);
            String desc_content = context.getString(R.string.permission_notify_desc_content);
            msgs.add(new IPermission.RationaleMsg(title, desc_title, desc_content));
        }
        if (ArrayUtil.containsAll(permissions, IPermission.PERMISSION_RECORD) && !hasPermissions(IPermission.PERMISSION_RECORD)) {
            String title = context.getString(R.string.permission_record_title);
            String desc_title = context.getString(R.string.permission_record_desc_title);
            String desc_content = context.getString(R.string.permission_record_desc_content);
            if (ArrayUtil.containsAll(permissions, PERMISSIONS_FOR_VIDEO_CALL)) {
                desc_content = context.getString(R.string.permission_video_camera_desc_content);
            }
            msgs.add(new IPermission.RationaleMsg(title, desc_title, desc_content));
        }
        if (ArrayUtil.containsAll(permissions, IPermission.PERMISSION_CAMERA) && !hasPermissions(IPermission.PERMISSION_CAMERA)) {
            String title = context.getString(R.string.permission_camera_title);
            String desc_title = context.getString(R.string.permission_camera_desc_title);
            String desc_content = context.getString(R.string.permission_camera_desc_content);
            if (ArrayUtil.containsAll(permissions, PERMISSIONS_FOR_VIDEO_CALL)) {
                desc_content = context.getString(R.string.permission_video_camera_desc_content);
            }
            msgs.add(new IPermission.RationaleMsg(title, desc_title, desc_content));
        }
        if (ArrayUtil.containsAll(permissions, IPermission.PERMISSION_GALLERY) && !hasPermissions(IPermission.PERMISSION_GALLERY)) {
            // On Android 13 (TIRAMISU) and later, the gallery uses a separate set of title,
            // heading and content strings. Lower versions use the "low" variants.
            String title = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? context.getString(R.string.permission_gallery_title) : context.getString(R.string.permission_gallery_low_title);
            String desc_title = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? context.getString(R.string.permission_gallery_desc_title) : context.getString(R.string.permission_gallery_low_desc_title);
            String desc_content = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? context.getString(R.string.permission_gallery_desc_content) : context.getString(R.string.permission_gallery_low_desc_content);
            msgs.add(new IPermission.RationaleMsg(title, desc_title, desc_content));
        }
        // Passing an array sized to the list makes toArray fill and return that same array.
        return msgs.toArray(new IPermission.RationaleMsg[msgs.size()]);
    }

    @Override
    public String errorCode2String(int code) {
        // Forwards explicitly to the OnDeviceStateCallback default implementation.
        return OnDeviceStateCallback.super.errorCode2String(code);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the shared ratio for the new configuration, passing the previous result back
        // in.
        targetRatio = ScreenUtil.scaleToRatio(this, MApp.get(), 0.7f, 0.3f, targetRatio);
        // The binding may not be inflated yet. Setting the root's own layout params back on it
        // requests a new layout pass, so the new ratio takes effect.
        if (mBinding != null) {
            mBinding.getRoot().setLayoutParams(mBinding.getRoot().getLayoutParams());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the ratio is already set when the parent's creation code
        // runs.
        targetRatio = ScreenUtil.scaleToRatio(this, MApp.get(), 0.7f, 0.3f, targetRatio);
        super.onCreate(savedInstanceState);
        // Even when this opens the connect screen, the activity still registers below, so it keeps
        // getting "kb" callbacks.
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            startConnectActivity();
        }
        MApp.getDeviceDelegate().registerDeviceStateCallback("kb", this);
    }

    /**
     * Passes straight through to the interface default. The other pass-through callbacks below do
     * the same, leaving behaviour to subclasses.
     */
    @Override
    public boolean onDeviceConnectFailed(String protocol, BluetoothDevice device, ErrBody err) {
        return OnDeviceStateCallback.super.onDeviceConnectFailed(protocol, device, err);
    }

    @Override
    public void onDeviceConnectStart(String protocol, BluetoothDevice device) {
        OnDeviceStateCallback.super.onDeviceConnectStart(protocol, device);
    }

    @Override
    public void onDeviceConnected(String protocol, BluetoothDevice device) {
        OnDeviceStateCallback.super.onDeviceConnected(protocol, device);
    }

    /**
     * This does not call the interface default. Subclasses must call super, or a disconnect will
     * no longer redirect to the connect screen.
     */
    @CallSuper
    @Override
    public void onDeviceDisConnected(String protocol, BluetoothDevice device) {
        startConnectActivity();
    }

    @Override
    public void onDeviceFound(String protocol, BluetoothDevice device) {
        OnDeviceStateCallback.super.onDeviceFound(protocol, device);
    }

    @Override
    public boolean onDeviceLoginFailed(String protocol, BluetoothDevice device, ErrBody err) {
        return OnDeviceStateCallback.super.onDeviceLoginFailed(protocol, device, err);
    }

    @Override
    public void onDeviceLoginResult(String protocol, BluetoothDevice device, LoginResult result) {
        OnDeviceStateCallback.super.onDeviceLoginResult(protocol, device, result);
    }

    @Override
    public void onDeviceLoginStart(String protocol, BluetoothDevice device) {
        OnDeviceStateCallback.super.onDeviceLoginStart(protocol, device);
    }

    @Override
    public void onDeviceLost(BluetoothDevice device) {
        OnDeviceStateCallback.super.onDeviceLost(device);
    }

    @Override
    public boolean onDeviceMessage(String protocol, BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] value) {
        // Both values of the pair must be true for the branch below to run.
        ValuePair<Boolean, Boolean> kbKeyAction = ProtocolKB.isKBKeyAction(serviceUUID, characteristicUUID, value);
        // Every registered activity receives the message. The top-of-stack check means only the
        // visible one asks for the permission.
        if (kbKeyAction.v1 && kbKeyAction.v2 && MApp.get().isActivityAtTop(this.getClass())) {
            log("onDeviceMessage keyDown checkAndRequestPermissions");
            // The permission request is posted to the UI thread because this callback may not
            // arrive on it.
            runOnUiThread(() -> checkAndRequestPermissions(IPermission.PERMISSION_RECORD));
        }
        // Returns false for every message, including the key-down case handled above.
        return false;
    }

    @Override
    public void onDeviceNotFound(String protocol, ErrBody err) {
        OnDeviceStateCallback.super.onDeviceNotFound(protocol, err);
    }

    @Override
    public void onDeviceScanError(String protocol, ErrBody err) {
        OnDeviceStateCallback.super.onDeviceScanError(protocol, err);
    }

    @Override
    public void onDeviceScanStart(String protocol) {
        OnDeviceStateCallback.super.onDeviceScanStart(protocol);
    }

    @Override
    public void onDeviceScanStop(String protocol) {
        OnDeviceStateCallback.super.onDeviceScanStop(protocol);
    }
}
