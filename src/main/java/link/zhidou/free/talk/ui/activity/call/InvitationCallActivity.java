/*
 * Screen shown to an invited user before joining a call. It stores itself in a static field, shows
 * the local translation language, and picks the icon and prompt text from SPUtils.isVideoType.
 * Enter opens VideoCallActivity or CallRoomActivity with CallManager's room number and RTC token
 * and false as the last argument, then finishes this screen. Choosing a language writes back only
 * the local side. A device-state callback object is also declared; three of its methods are empty
 * and the rest forward to the interface's default methods.
 */
package link.zhidou.free.talk.ui.activity.call;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import androidx.annotation.Nullable;

import io.agora.rtm.RtmClient;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import link.zhidou.app.base.BaseApp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.video.call.databinding.CallsActivityInvitationCallBinding;
import link.zhidou.video.call.utils.SPUtils;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.net.NetworkState;

@SuppressLint("MissingPermission")
public class InvitationCallActivity extends BaseCallActivity implements View.OnClickListener,
        NetworkState.NetworkStateListener {
    private static final String PREF_KEY_VOICE_TRANS_LANG_LEFT = "PREF_KEY_VOICE_TRANS_LANG_LEFT"; // 我方语言
    private static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT = "PREF_KEY_VOICE_TRANS_LANG_RIGHT"; // 对方语言
    private static final String PREF_KEY_SINGLE_VOICE_TRANS_LANG = "PREF_KEY_SINGLE_VOICE_TRANS_LANG";
    private static final int REQUEST_CODE_LANGUAGE = 4081;
    private static final int REQUEST_CODE_PERMISSIONS = 123;

    /**
     * Public static handle, assigned in initView, so it holds the most recently initialized
     * instance; other code can use it together with finishActivity.
     */
    public static InvitationCallActivity instance;
    private Language mLeftLang;
    private Language mRightLang;
    private CallsActivityInvitationCallBinding mBinding;
    private int flag = -1;
    private boolean isClickAble = false;

    private RtmClient mRtmClient;
    // Whether input events from a physical device have finished processing.
    private AtomicBoolean mIsDeviceKeyEventFinished =
            new AtomicBoolean(true);
    // The current device key.
    private int mCurrentDeviceKey = DeviceConsts.KeyConsts.keyCodeA();

    private void initLangPrompt() {
        // Only the left language is shown. The right one is read so both current choices can be
        // passed to LanguageSelectActivity.
        mLeftLang = PolicyManager.from(BaseApp.getContext()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT);
        mRightLang = PolicyManager.from(MApp.get()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mLeftLang);
        mBinding.tvLanguage.setText(mLeftLang.resIdDesc);
    }

    /**
     * A null AudioManager gives false. Otherwise the result is true when either Bluetooth SCO or
     * A2DP audio is on.
     */
    private boolean isBluetoothHeadsetOn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String address = bluetoothAdapter.getAddress();
        String name = bluetoothAdapter.getName();
        return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
    }

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, InvitationCallActivity.class));
    }

    /**
     * Public wrapper around finish so code holding the static instance can close this screen.
     */
    public void finishActivity() {
        finish();
    }

    @Override
    public View getContentView() {
        // The status bar is coloured with the theme colour before the layout is inflated.
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        // mBinding is assigned only here; initData, initListener and initView all dereference it.
        mBinding = CallsActivityInvitationCallBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initData() {
        mBinding.top.tvTitle.setText(getResources().getString(R.string.app_name));
        mBinding.top.ivSettings.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
        mBinding.top.ivBack.setOnClickListener(this);
        mBinding.top.ivSettings.setOnClickListener(this);
        mBinding.btEnter.setOnClickListener(this);
        mBinding.llLanguageSettings.setOnClickListener(this);
    }

    @Override
    public void initView() {
        instance = this;
        initLangPrompt();
        // The stored call type decides both the icon and the prompt text. onClick reads it again,
        // so the value at tap time decides which call screen opens.
        if (SPUtils.isVideoType(this)) {
            mBinding.imCall.setImageResource(R.mipmap.icon_more_gray_arrow);
            mBinding.tvInvitationRreminder.setText(getString(R.string.calls_video_call_invitation_prompt));
        }else{
            mBinding.imCall.setImageResource(R.mipmap.icon_call);
            mBinding.tvInvitationRreminder.setText(getString(R.string.calls_voice_call_invitation_prompt));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_LANGUAGE && resultCode == RESULT_OK && data != null)
        {
            // Only the left key is updated; the right key stays as stored, and initLangPrompt
            // re-reads both.
            PolicyManager.from(BaseApp.getContext()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            initLangPrompt();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mBinding.btEnter) {
            if (SPUtils.isVideoType(this)){
                VideoCallActivity.startSelf(this, CallManager.getInstance().getRoomNo(),
                        CallManager.getInstance().getRtcToken(), false);
            } else {
                CallRoomActivity.startSelf(this, CallManager.getInstance().getRoomNo(),
                        CallManager.getInstance().getRtcToken(), false);
            }
            // Finishing after starting the call screen takes this screen off the back stack, so
            // going back from the call does not return here.
            finish();
        } else if (view == mBinding.top.ivSettings) {
            // 设置按钮不响应
        } else if (view == mBinding.top.ivBack) {
            finish();
        } else if (view == mBinding.llLanguageSettings) {
            ArrayList<Language> supportedVoiceTransLanguages = PolicyManager.from(BaseApp.getContext()).getSupportedVoiceTransLanguages();
            // Side index 0 asks the picker for the local language only, matching onActivityResult,
            // which saves just that side.
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 0, mLeftLang, mRightLang, supportedVoiceTransLanguages, supportedVoiceTransLanguages);
        }
    }

    /**
     * Network changes are ignored here.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnectedAvailable, boolean isWiFiConnected) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only delegates, so BaseCallActivity's accept-callback toggling still applies.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Delegates to the base class's release without extra cleanup.
     */
    @Override
    public void release() {
        super.release();
    }

    /**
     * onDeviceConnected, onDeviceDisConnected and onDeviceNotFound have empty bodies. Every other
     * method forwards to OnDeviceStateCallback's default with the same arguments and returns its
     * result unchanged, so behaviour matches the interface defaults except for those three.
     */
    private final OnDeviceStateCallback mOnDeviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public void onDeviceConnected(String type,
                                      BluetoothDevice device) {
        }

        @Override
        public void onDeviceDisConnected(String type,
                                         BluetoothDevice device) {
        }

        @Override
        public boolean onDeviceLoginFailed(String type,
                                           BluetoothDevice device,
                                           ErrBody body) {
            // Returns the interface default's boolean as it is.
            return OnDeviceStateCallback.super.onDeviceLoginFailed(type,device,body);
        }

        @Override
        public void onDeviceLoginStart(String type,
                                       BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceLoginStart(type,device);
        }

        @Override
        public void onDeviceLoginResult(String type,
                                        BluetoothDevice device,
                                        LoginResult result) {
            OnDeviceStateCallback.super.onDeviceLoginResult(type,device,result);
        }

        @Override
        public String errorCode2String(int code) {
            return OnDeviceStateCallback.super.errorCode2String(code);
        }

        @Override
        public boolean onDeviceConnectFailed(String type,
                                             BluetoothDevice device,
                                             ErrBody body) {
            return OnDeviceStateCallback.super.onDeviceConnectFailed(type,device,body);
        }

        @Override
        public void onDeviceConnectStart(String type,
                                         BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceConnectStart(type,device);
        }

        @Override
        public boolean onDeviceMessage(String type,
                                       BluetoothDevice device,
                                       UUID sUUID,
                                       UUID cUUID,
                                       byte[] data) {
            return OnDeviceStateCallback.super.onDeviceMessage(type,device,sUUID,cUUID,data);
        }

        @Override
        public void onDeviceScanStart(String type) {
            OnDeviceStateCallback.super.onDeviceScanStart(type);
        }

        @Override
        public void onDeviceScanStop(String type) {

            OnDeviceStateCallback.super.onDeviceScanStop(type);
        }

        @Override
        public void onDeviceScanError(String type, ErrBody body) {
            OnDeviceStateCallback.super.onDeviceScanError(type,body);
        }

        @Override
        public void onDeviceFound(String type, BluetoothDevice scanResult) {
            OnDeviceStateCallback.super.onDeviceFound(type,scanResult);
        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceLost(device);
        }

        // Empty on purpose, replacing the interface's default handling of a device that was not
        // found.
        @Override
        public void onDeviceNotFound(String type, ErrBody body) {
            //nothing
        }
    };
}
