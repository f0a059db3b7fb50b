/*
 * Drives the screen shown when a voice call comes in, before it is answered. initListener
 * registers an RTM message listener with CallManager and a device state callback under the "kb"
 * key, and release unregisters both. Messages for the current room either update the peer's
 * language label or close the screen with a toast. Buttons reject the call, or accept it and move
 * to CallRoomActivity. The language pair is kept in PolicyManager preferences under the two
 * PREF_KEY constants, and initLangPrompt rereads it after each change. The nested handler callback
 * writes text results into two file streams.
 */
package link.zhidou.free.talk.ui.activity.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import app.device.DeviceCallbackDispatcher;

import androidx.annotation.Nullable;

import io.agora.rtm.MessageEvent;
import io.agora.rtm.PresenceEvent;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.appdata.bean.CallRoomInfo;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.RtmMsg;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.free.talk.utils.ConfigurationUtil;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.video.call.databinding.CallsActivityVoiceCallInvitedBinding;
import link.zhidou.zdlibrary.arrays.ArrayUtil;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.compat.ReceiverCompat;

/**
 * All clicks from the binding's views go through onClick, which tells them apart by comparing
 * object identity with the binding fields.
 */
public class VoiceCallInvitedActivity extends BaseCallActivity implements View.OnClickListener {

    private static final String TAG = "VoiceCallInvitedActivity";

    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int PERMISSION_REQ_ID = 22;

    private static final int REQUEST_CODE_PERMISSIONS = 123;

    private static final int REQUEST_CODE_LANGUAGE = 4081;
    private static final String PREF_KEY_VOICE_TRANS_LANG_LEFT = "PREF_KEY_VOICE_TRANS_LANG_LEFT";
    private static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT = "PREF_KEY_VOICE_TRANS_LANG_RIGHT";
    /**
     * The list is picked by OS level. On API 31 (S) and above it holds record audio, phone state
     * and Bluetooth connect. Below that it holds only record audio. initView requests these, and
     * the denial handlers use the same list to decide whether to close the screen.
     */
    private String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[] {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH_CONNECT,
            };
        }
        return new String[] {
                Manifest.permission.RECORD_AUDIO,

        };
    }
    private SurfaceView mLocalView;
    private SurfaceView mRemoteView;
    private VoiceCallInvitedActivity activity;
    /**
     * Assigned in initView, so each newly created instance replaces the previous one.
     */
    public static VoiceCallInvitedActivity instance = null;
    private AnimationDrawable oldDrawable;
    private CallsActivityVoiceCallInvitedBinding mBinding;
    private CallRoomInfo infoBean;
    private Handler mWorkHandler;
   private boolean mCallEnd;
    private Language mLeftLang;
    private Language mRightLang;
    /**
     * Only messages whose sender id matches CallManager's room number, ignoring case, are handled.
     * The language type is also matched ignoring case, while the end, cancel and refuse types must
     * match exactly. Any other type is ignored.
     */
    private CallManager.RtmMsgListener mRtmMsgListener = new CallManager.RtmMsgListener() {
        @Override
        public void onRtmMsg(String remoteId, RtmMsg rtmMsg) {
            if (!CallManager.getInstance().getRoomNo().equalsIgnoreCase(remoteId)) {
                return;
            }
            if (ConfigurationUtil.CALL_LANGUAGE.equalsIgnoreCase(rtmMsg.getType())) {
                ArrayList<Language> languages = PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages();
                // Turns a tag into the form of a Language name before comparing. For example,
                // "en-US" becomes "en_US", which then has to equal language.name() exactly.
                String languageCode = rtmMsg.getLanguageCode().replace("-", "_");
                for(Language language : languages){
                    // There is no break, so each matching entry sets the label again. With unique
                    // names, at most one entry matches.
                    if (languageCode.equals(language.name())) {
                        mBinding.vLangActionBar.mBinding.tvLeft.setText(getString(language.resIdDesc));
                    }
                }
            } else if (ConfigurationUtil.CALL_END.equals(rtmMsg.getType())) {
                showToast(getString(R.string.calls_vt_peerHangup));
                finish();
            } else if (ConfigurationUtil.CALL_CANCEL.equals(rtmMsg.getType())) {
                showToast(getString(R.string.calls_vt_peerCancel));
                finish();
            } else if (ConfigurationUtil.CALL_REFUSE.equals(rtmMsg.getType())) {
                showToast(getString(R.string.calls_vt_he_refuse));

                finish();
            }
        }

        @Override
        public void onMessageEvent(MessageEvent messageEvent) {

        }
        @Override
        public void onPresenceEvent(PresenceEvent presenceEvent) {

        }

    };
    private AtomicBoolean mIsDeviceKeyEventFinished = new AtomicBoolean(true);
    private int mCurrentDeviceKey = DeviceConsts.KeyConsts.keyCodeA();
    /**
     * Only connect, disconnect and not-found change this screen, by toggling the connect-state
     * banner. Every other event is passed to DeviceCallbackDispatcher with this callback as the
     * first argument, and the boolean results are returned unchanged.
     */
    private final OnDeviceStateCallback mOnDeviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public String errorCode2String(int code) {
            return OnDeviceStateCallback.super.errorCode2String(code);
        }

        @Override
        public boolean onDeviceConnectFailed(String deviceName, BluetoothDevice device, ErrBody err) {
            return DeviceCallbackDispatcher.notifyConnectFailed(this, deviceName, device, err);
        }

        @Override
        public void onDeviceConnectStart(String deviceName, BluetoothDevice device) {
            DeviceCallbackDispatcher.notifyConnectStart(this, deviceName, device);
        }

        @Override
        public void onDeviceConnected(String deviceName, BluetoothDevice device) {
            mBinding.clytConnectState.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceDisConnected(String deviceName, BluetoothDevice device) {

            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceFound(String deviceName, BluetoothDevice device) {
            DeviceCallbackDispatcher.notifyDeviceFound(this, deviceName, device);
        }

        @Override
        public boolean onDeviceLoginFailed(String deviceName, BluetoothDevice device, ErrBody err) {
            return DeviceCallbackDispatcher.notifyLoginFailed(this, deviceName, device, err);
        }

        @Override
        public void onDeviceLoginResult(String deviceName, BluetoothDevice device, LoginResult loginResult) {
            DeviceCallbackDispatcher.notifyLoginResult(this, deviceName, device, loginResult);
        }

        @Override
        public void onDeviceLoginStart(String deviceName, BluetoothDevice device) {
            DeviceCallbackDispatcher.notifyLoginStart(this, deviceName, device);
        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            DeviceCallbackDispatcher.notifyDeviceLost(this, device);
        }

        @Override
        public boolean onDeviceMessage(String deviceName, BluetoothDevice device, UUID uuidService, UUID uuidChar, byte[] msg) {
            return DeviceCallbackDispatcher.notifyMessage(this, deviceName, device, uuidService, uuidChar, msg);

        }

        @Override
        public void onDeviceNotFound(String deviceName, ErrBody err) {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceScanError(String deviceName, ErrBody err) {
            DeviceCallbackDispatcher.notifyScanError(this, deviceName, err);
        }

        @Override
        public void onDeviceScanStart(String deviceName) {
            DeviceCallbackDispatcher.notifyScanStart(this, deviceName);
        }

        @Override
        public void onDeviceScanStop(String deviceName) {
            DeviceCallbackDispatcher.notifyScanStop(this, deviceName);
        }
    };
    /**
     * Set by onTextSizeChange and consumed in onRestart, so the rebuild happens when the screen
     * comes back rather than while it is stopped.
     */
    private boolean needRecreat = false;
    private boolean isPlayDrawable = false;
    /**
     * Called from initView, after a language pick, and after a swap. The right language is read
     * with mLeftLang as a second argument, so the left one must be loaded first. The labels are
     * crossed: tvLeft shows mRightLang and tvRight shows mLeftLang.
     */
    private void initLangPrompt() {
        Drawable rightArrow = getResources().getDrawable(
                R.mipmap.calls_ic_arrdown_white);
        Drawable leftArrow = getResources().getDrawable(
                R.mipmap.calls_ic_arrdown_white);
        // Both arrows come from the same mipmap, so rightArrow's size is used for both. With a
        // minimum width of 36, the right arrow spans -12 to 24 and the left arrow spans 12 to 48,
        // which shifts each one 12 px in opposite directions.
        rightArrow.setBounds(-12, 0, rightArrow.getMinimumWidth()-12, rightArrow.getMinimumHeight());
        leftArrow.setBounds(12, 0, rightArrow.getMinimumWidth()+12, rightArrow.getMinimumHeight());
        //バブルテキスト内容設定
        mLeftLang = PolicyManager.from(BaseApp.getContext())
                .getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT);
        mRightLang = PolicyManager.from(BaseApp.getContext())
                .getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mLeftLang);
        mBinding.vLangActionBar.mBinding.tvLeft.setText(mRightLang.resIdDesc);
        mBinding.vLangActionBar.mBinding.tvRight.setText(mLeftLang.resIdDesc);
        mBinding.vLangActionBar.mBinding.tvLeft.setCompoundDrawables(null, null, rightArrow, null);
        mBinding.vLangActionBar.mBinding.tvRight.setCompoundDrawablePadding(5);
        mBinding.vLangActionBar.mBinding.tvRight.setCompoundDrawables(leftArrow,null,null, null);
        mBinding.vLangActionBar.mBinding.ivSettings.setVisibility(View.INVISIBLE);
    }

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    public int playIndex = -1;

    /**
     * The remote view is removed before finishing.
     */
    private void onRemoteUserLeft() {
        removeRemoteVideo();
        finish();
    }

    /**
     * Nulling the field after removal makes a second call a no-op.
     */
    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mBinding.remoteVideoViewContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    /**
     * The update is posted with runOnUiThread, so this can be called from any thread. It sets the
     * tip's visibility and text and the list's visibility.
     */
    private void setInvitingPartyTipData(int showViewVisibility, int rv, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinding.tvTip.setVisibility(showViewVisibility);
                mBinding.rvContent.setVisibility(rv);
                mBinding.tvTip.setText(text);
            }
        });
    }

    /**
     * Works like setInvitingPartyTipData but also switches panels. The video invite panel follows
     * the tip's visibility, and the voice call panel follows the list's visibility.
     */
    private void setTipData(int showViewVisibility, int rv, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinding.tvTip.setVisibility(showViewVisibility);
                mBinding.rvContent.setVisibility(rv);
                mBinding.clVideoCallInvite.setVisibility(showViewVisibility);
                mBinding.clVoiceCall.setVisibility(rv);
                mBinding.tvTip.setText(text);
            }
        });
    }

    /**
     * No extras are passed, because the screen reads the room number and token from the
     * CallManager singleton.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, VoiceCallInvitedActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void afterPermissionGranted(String... permissions) {
        super.afterPermissionGranted(permissions);
    }

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme),false);
        // The binding is created here, and every other hook reads mBinding, so they rely on this
        // having run first.
        mBinding = CallsActivityVoiceCallInvitedBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    @SuppressLint("NewApi")
    public void initData() {
    }

    @Override
    public void initListener() {
        // The same listener object is unregistered in release. Registering a different instance
        // would leave this one attached.
        CallManager.getInstance().registerMsgListener(mRtmMsgListener);
        // The "kb" key has to match the key used in release, onResume and the answer button's
        // login check.
        MApp.getDeviceDelegate().registerDeviceStateCallback("kb", mOnDeviceStateCallback);
        // Starts hidden. onResume then sets it from the current login state.
        mBinding.clytConnectState.setVisibility(View.GONE);
        mBinding.imSoundOn.setOnClickListener(this);
        mBinding.imSoundOff.setOnClickListener(this);
        mBinding.imHangingUpVoice.setOnClickListener(this);
        mBinding.imCallVoice.setOnClickListener(this);
        mBinding.imHornOn.setOnClickListener(this);
        mBinding.imHornOff.setOnClickListener(this);
        mBinding.imCancelL.setOnClickListener(this);
        mBinding.imAnswerR.setOnClickListener(this);
        mBinding.vLangActionBar.mBinding.ivBack.setOnClickListener(this);
        mBinding.vLangActionBar.mBinding.tvLeft.setOnClickListener(this);
        mBinding.vLangActionBar.mBinding.tvRight.setOnClickListener(this);
        mBinding.vLangActionBar.mBinding.ivExchange.setOnClickListener(this);
    }

    @Override
    public void initView() {
        instance = this;
        // The receiver is registered for the clear-records action, and onClearRecord reacts by
        // recreating the screen.
        ReceiverCompat.registerReceiver(this, textSizeChangeReceiver,
                "link.zhidou.appdata.ACTION_CLEAR_RECORDS");
        initLangPrompt();
        activity = this;
        mBinding.ivRecordL.setOnClickListener(this);
        mBinding.ivRecordR.setOnClickListener(this);
        mBinding.ivKeyboardL.setOnClickListener(this);
        mBinding.ivKeyboardR.setOnClickListener(this);
        mBinding.clytConnectState.setOnClickListener(this);
        mBinding.vLangActionBar.setOnSettingsClickListener(this);
        mBinding.vVoice.setVisibility(View.GONE);
        // The right-side keyboard and record buttons start selected, and the left ones do not.
        mBinding.ivKeyboardR.setSelected(true);
        mBinding.ivRecordR.setSelected(true);
        // If the request is refused, onPermissionDenied and onRationaleRefused decide whether to
        // close the screen.
        checkAndRequestPermissions(getRequiredPermissions());
        mBinding.remoteVideoViewContainer.setVisibility(View.GONE);
        mBinding.localVideoViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the language picker with RESULT_OK and data are applied.
        // EXTRA_FROM_LANGUAGE is stored under the left key and EXTRA_TO_LANGUAGE under the right
        // key, and then the labels are redrawn.
        if (requestCode == REQUEST_CODE_LANGUAGE && resultCode == RESULT_OK && data != null ) {
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));
            initLangPrompt();
        }
    }

    @Override
    public void onClearRecord() {
        super.onClearRecord();
        // Rebuilds the whole screen after the clear-records broadcast.
        recreate();
    }

    @Override
    public void onClick(View view) {
            // The banner is checked first and returns early. Bluetooth settings open only when
            // checkAndRequestPermissions returns true. Otherwise the permission request runs and
            // nothing else happens.
            if (view == mBinding.clytConnectState) {
                String[] neededRequestPermissions = IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION;
                if (checkAndRequestPermissions(neededRequestPermissions)) {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                }
                return;
            }
        if (view == mBinding.vLangActionBar.mBinding.ivBack) {
            // Back does the same as the cancel button: it sends CALL_REFUSE to the room and
            // closes.
            sendChannelEndMsg(CallManager.getInstance().getRoomNo(), ConfigurationUtil.CALL_REFUSE);
            finish();
        } else if (view == mBinding.vLangActionBar.mBinding.ivSettings) {
        } else if (view == mBinding.vLangActionBar.mBinding.tvLeft) {
            ArrayList<Language> srcLanguages = PolicyManager.from(BaseApp.getContext())
                    .getSupportedVoiceTransLanguages();
            // The third argument is 0 for the left label and 1 for the right label. The same
            // supported list is passed as both the source and target choices.
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 0, mLeftLang, mRightLang, srcLanguages, srcLanguages);

        } else if (view == mBinding.vLangActionBar.mBinding.tvRight) {
            ArrayList<Language> tgtLanguages = PolicyManager.from(BaseApp.getContext())
                    .getSupportedVoiceTransLanguages();
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 1, mLeftLang, mRightLang, tgtLanguages, tgtLanguages);
        } else if (view == mBinding.vLangActionBar.mBinding.ivExchange) {
            // The swap is written to preferences rather than to the fields, because initLangPrompt
            // reloads the fields from there. The exchange is therefore persisted.
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, mRightLang);
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mLeftLang);
            initLangPrompt();
        } else if (mBinding.imCancelL == view) {
            sendChannelEndMsg(CallManager.getInstance().getRoomNo(), ConfigurationUtil.CALL_REFUSE);
            finish();
        } else if (mBinding.imAnswerR == view) {
           // If the "kb" device is not logged in, the tap does nothing. Otherwise "accept" is sent
           // to the room, CallRoomActivity opens with the room number, the RTC token and false,
           // and this screen finishes.
           if(MApp.getDeviceDelegate().isLoggedInSuccess("kb")){
               sendChannelEndMsg(CallManager.getInstance().getRoomNo(), "accept");
               CallRoomActivity.startSelf(this, CallManager.getInstance().getRoomNo(), CallManager.getInstance().getRtcToken(),false);
               finish();
           }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPermissionDenied(List deniedList, String... perms) {
        super.onPermissionDenied(deniedList, perms);
        // The screen closes only when ArrayUtil.containsAll(perms, required) holds. A partial
        // denial leaves it open.
        if (ArrayUtil.containsAll(perms, getRequiredPermissions())) {
            finish();
        }
    }

    @Override
    public void onRationaleRefused(String... perms) {
        super.onRationaleRefused(perms);
        if (ArrayUtil.containsAll(perms, getRequiredPermissions())) {
            finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The flag is cleared after recreate, so one text-size change leads to exactly one
        // rebuild.
        if (needRecreat) {
            recreate();
            needRecreat = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a device that connected or dropped while the screen was
        // paused is reflected when it returns.
        if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            mBinding.clytConnectState.setVisibility(View.GONE);
        } else {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextSizeChange() {
        super.onTextSizeChange();
        // Only sets the flag; onRestart does the actual rebuild.
        needRecreat = true;
    }

    @Override
    public void release() {
        super.release();
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", mOnDeviceStateCallback);
        CallManager.getInstance().unregisterMsgListener(mRtmMsgListener);
    }

    /**
     * A Handler.Callback that owns two output streams, one for recognition text and one for
     * translation text. Writes are skipped while a stream is null. Its constructor is private, so
     * only this activity can create one.
     */
    public class MWorkHandlerCallback implements Handler.Callback {
        private FileOutputStream fOutStt;
        private FileOutputStream fOutTrans;

        private MWorkHandlerCallback() {
        }

        private void openStream() {
        }

        /**
         * Each non-null stream is closed on its own. A failure is logged and the loop continues,
         * so one bad close does not leave the other stream open. A null array is accepted.
         */
        private void closeClosable(Closeable... closeables) {
            if (closeables != null) {
                for (Closeable closeable : closeables) {
                    if (closeable != null) {
                        try {
                            closeable.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private void writeSttResult(Message msg) {
            // msg.obj must be a String because of the cast. A null or empty string is skipped by
            // TextUtils.isEmpty. The bytes use the platform default charset.
            if (fOutStt != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    fOutStt.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void writeTransResult(Message msg) {
            // Follows the same rules as writeSttResult, applied to the translation stream.
            if (fOutTrans != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    fOutTrans.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches on msg.what. Returning true for every code, including unknown ones, means
            // the owning Handler's own handleMessage never runs.
            switch (msg.what) {
                case 10010:
                    openStream();
                    break;
                case 0:
                    // Nulling after closing makes later write messages skip silently instead of
                    // writing to a closed stream.
                    closeClosable(fOutStt, fOutTrans);
                    fOutStt = null;
                    fOutTrans = null;
                    break;
                case 10050:
                    writeSttResult(msg);
                    break;
                // Because the references are kept, later 10050 or 20020 messages still call write
                // on a closed stream. The resulting IOException is caught and logged in the write
                // helpers.
                case 10070:
                    // closes the streams but keeps the references
                    closeClosable(fOutStt, fOutTrans);
                    break;
                case 20020:
                    writeTransResult(msg);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
