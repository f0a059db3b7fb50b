/*
 * Runs the screen for an incoming video call: it shows accept and refuse buttons, a bar with the
 * two translation languages, and a banner while the "kb" Bluetooth device is not connected.
 * initView starts a worker thread, draws the language labels and, once the required permissions
 * are granted, creates the RTC engine with a local camera preview. Refusing or going back sends a
 * refuse message for the CallManager room and finishes; accepting sends "accept" and opens
 * VideoCallActivity. RTM messages for the same room update the peer's language label or close the
 * screen on end, cancel or refuse, and an RTC user-offline event also closes it. The isAccept flag
 * is set in onClick and read in onDestroy to decide whether the engine is torn down.
 */
package link.zhidou.free.talk.ui.activity.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.PresenceEvent;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.content.ContextCompat;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.RtmMsg;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.free.talk.utils.ConfigurationUtil;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.video.call.databinding.CallsActivityVideoCallInvitedBinding;
import link.zhidou.zdlibrary.arrays.ArrayUtil;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.pref.SPUtils;

/**
 * Implements OnClickListener so that the single onClick method handles every button registered in
 * initListener and initView, telling them apart by comparing the view reference.
 */
public class VideoCallInvitedActivity extends BaseCallActivity implements View.OnClickListener {
    private static final String TAG = "VideoCallInvitedActivity";

    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int PERMISSION_REQ_ID = 22;
    private static boolean mIsRoomNumberEntered = false;
    private static final String PREF_KEY_VOICE_TRANS_LANG_LEFT = "PREF_KEY_VOICE_TRANS_LANG_LEFT";
    private static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT = "PREF_KEY_VOICE_TRANS_LANG_RIGHT";
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private static final int REQUEST_CODE_LANGUAGE = 4081;

    private RtcEngine mRtcEngine;

    private boolean mCallEnd;
    private boolean mMuted;
    private boolean mVideoHorn;


    private CallsActivityVideoCallInvitedBinding mBinding;
    private InputMethodManager mInputMethodManager;

    private final List<TransResultBean> mData = new ArrayList<>();
    private TransResultBean mCurrentTransBean = null;
    private StringBuilder mCurrentSttResult = new StringBuilder();

    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    private boolean isPause = false;
    private boolean mIsSpeaking = false;

    private Language mLeftLang;
    private Language mRightLang;

    private boolean mIsLeft = false;
    private boolean mIsHeadset = false;

    private boolean mIsOnPlay = false;
    private boolean mIsOnPause = false;
    private boolean mIsPlay = false;
    private VideoCallInvitedActivity activity;

    private boolean mIsUserJoined = false;


    /**
     * RTC engine callbacks are delivered on the engine's own thread, so each handler that touches
     * activity fields or UI posts its work through runOnUiThread; onRequestToken only logs and
     * stays on the calling thread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler =  new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            VideoCallInvitedActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("onFirstRemoteVideoDecoded");
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            VideoCallInvitedActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("onJoinChannelSuccess，" + " uid：" + uid);
                }
            });
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            log("onRequestToken");
        }

        // Marks the peer as present and sends a channel message carrying the current room number
        // from CallManager, on the main thread.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            VideoCallInvitedActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("onUserJoined");
                    mIsUserJoined = true;
                    sendChannelMsg(CallManager.getInstance().getRoomNo());
                }
            });

        }

        // Clears the joined flag and closes the screen through onRemoteUserLeft, which removes the
        // remote view before finishing.
        @Override
        public void onUserOffline(int uid, int reason) {
            VideoCallInvitedActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsUserJoined = false;
                    log("onUserOffline");
                    onRemoteUserLeft();
                }
            });

        }


    };

    /**
     * Public static handle to the screen, assigned in initView each time an instance builds its
     * views.
     */
    public static VideoCallInvitedActivity instance = null;


    /**
     * Default text size, replaced in initView by the "FONT_SIZE" preference, which itself falls
     * back to 18 when unset.
     */
    private int fontSize = 18;


    /**
     * start self
     *
     * @param context context
     */
    public static void startSelf(Context context) {
        // The intent carries no extras; the room number and token are read from the CallManager
        // singleton whenever they are needed.
        Intent intent = new Intent(context, VideoCallInvitedActivity.class);
        context.startActivity(intent);
    }


    /**
     * Colors the status bar with the theme color before inflating the view binding; mBinding must
     * exist before any other hook touches the views.
     */
    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        mBinding = CallsActivityVideoCallInvitedBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        loadData();
    }

    /**
     * The RTM listener registered here is removed again in release, so both must stay paired. The
     * connect-state banner starts hidden, and onResume then shows it if the "kb" device is not
     * connected.
     */
    @Override
    public void initListener() {
        CallManager.getInstance().registerMsgListener(mRtmMsgListener);
        mInputMethodManager = (InputMethodManager) BaseApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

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

    /**
     * Order matters here: instance is set, the receiver is registered and the labels are drawn
     * before the worker thread exists, and the engine is created last because it needs the
     * binding's video container.
     */
    @Override
    public void initView() {
        instance = this;
        //注册广播
        ReceiverCompat.registerReceiver(this, textSizeChangeReceiver, "link.zhidou.appdata.ACTION_CLEAR_RECORDS");

        initLangPrompt();
        activity = this;
        // The worker thread owns the file streams used by MWorkHandlerCallback; every message
        // posted to mWorkHandler runs there, not on the main thread.
        mWorkThread = new HandlerThread("MainRecordTransFragment");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), new MWorkHandlerCallback());


        mBinding.ivRecordL.setOnClickListener(this);
        mBinding.ivRecordR.setOnClickListener(this);
        mBinding.ivKeyboardL.setOnClickListener(this);
        mBinding.ivKeyboardR.setOnClickListener(this);
        mBinding.ivSound.setOnClickListener(this);

        mBinding.clytConnectState.setOnClickListener(this);

        mBinding.vLangActionBar.setOnSettingsClickListener(this);

        mBinding.ivSound.setOnClickListener(this);
        mBinding.vVoice.setVisibility(View.GONE);


        // The right-hand keyboard and record buttons start in the selected state.
        mBinding.ivKeyboardR.setSelected(true);
        mBinding.ivRecordR.setSelected(true);

        fontSize = SPUtils.getInt(this, "FONT_SIZE", 18);

        // If every required permission is already granted the engine is created at once; otherwise
        // the base class requests them and afterPermissionGranted creates it later.
        if (checkAndRequestPermissions(getRequiredPermissions())) {
            initEngineAndJoinChannel();
        }
    }

    /**
     * Creates the engine only when the granted set contains the whole required set, so a partial
     * grant does not start the camera or microphone.
     */
    @Override
    public void afterPermissionGranted(String... permissions) {
        super.afterPermissionGranted(permissions);
        if (ArrayUtil.containsAll(permissions, getRequiredPermissions())) {
            initEngineAndJoinChannel();
        }

    }

    /**
     * Finishes the screen when the denied request covered the full required set; a denial of some
     * other permission request leaves the screen open.
     */
    @Override
    public void onPermissionDenied(List deniedPermissions, String... permissions) {
        super.onPermissionDenied(deniedPermissions, permissions);
        if (ArrayUtil.containsAll(permissions, getRequiredPermissions())) {
            finish();
        }
    }

    @Override
    public void onRationaleRefused(String... permissions) {
        super.onRationaleRefused(permissions);
        if (ArrayUtil.containsAll(permissions, getRequiredPermissions())) {
            finish();
        }
    }

    /**
     * Returns false at the first permission not granted and true only when every required
     * permission is granted.
     */
    private boolean checkPermissions() {
        for (String permission : getRequiredPermissions()) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * On Android 12 (API 31) and later four permissions are required, adding phone state and
     * Bluetooth connect; on older versions only the two for audio recording and the camera are
     * required.
     */
    private String[] getRequiredPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT
        } : new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        };
    }


    /**
     * Builds the engine configuration from the CallManager app id and this activity's event
     * handler, then starts video and the local preview. The options fill in the broadcaster role
     * and the live-broadcasting channel profile.
     */
    private void initEngineAndJoinChannel() {
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = getBaseContext();
        config.mAppId = CallManager.getInstance().getAppId();
        config.mEventHandler = mRtcEventHandler;
        // RtcEngine.create can throw; the screen then finishes and mRtcEngine stays null, which
        // makes onDestroy skip the engine teardown.
        try {
            mRtcEngine = RtcEngine.create(config);
        } catch (Exception e) {
            finish();
            return;
        }


        // Video is enabled and the preview started here, and setupLocalVideo repeats both calls
        // before binding the preview to a view.
        mRtcEngine.enableVideo();
        mRtcEngine.startPreview();

        setupLocalVideo();

        ChannelMediaOptions options = new ChannelMediaOptions();
        options.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
        options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;

    }


    /**
     * Reads both stored languages and draws them into the language bar, each with a dropdown
     * arrow; it is rerun after any language change so the labels match the stored values.
     */
    private void initLangPrompt() {
        final Drawable dropdown1 = getResources().getDrawable(R.mipmap.calls_ic_arrdown_white);
        final Drawable dropdown2 = getResources().getDrawable(R.mipmap.calls_ic_arrdown_white);
        // Shifts the two arrows 12 px in opposite directions: with a minimum width of 24 the first
        // arrow spans -12 to 12 and the second 12 to 36. Both use the first drawable's size, which
        // is the same resource.
        dropdown1.setBounds(-12, 0, dropdown1.getMinimumWidth() - 12, dropdown1.getMinimumHeight());
        dropdown2.setBounds(12, 0, dropdown1.getMinimumWidth() + 12, dropdown1.getMinimumHeight());

        mLeftLang = PolicyManager.from(BaseApp.getContext()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT);
        // The right language is read with the left language passed as a second argument to
        // getCustomLanguage.
        mRightLang = PolicyManager.from(BaseApp.getContext()).getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mLeftLang);

        // The labels are crossed over: the left label shows the language stored under the RIGHT
        // key and the right label shows the one stored under the LEFT key.
        mBinding.vLangActionBar.mBinding.tvLeft.setText(mRightLang.resIdDesc);
        mBinding.vLangActionBar.mBinding.tvRight.setText(mLeftLang.resIdDesc);

        mBinding.vLangActionBar.mBinding.tvLeft.setCompoundDrawables(null, null, dropdown1, null);
        mBinding.vLangActionBar.mBinding.tvRight.setCompoundDrawablePadding(5);
        mBinding.vLangActionBar.mBinding.tvRight.setCompoundDrawables(dropdown2, null, null, null);
    }


    @Override
    public void onClearRecord() {
        super.onClearRecord();
        recreate();
    }

    /**
     * Only flags the change; the screen is recreated in onRestart, when it next comes back to the
     * foreground.
     */
    @Override
    public void onTextSizeChange() {
        super.onTextSizeChange();
        needRecreat = true;
    }

    private boolean needRecreat = false;

    /**
     * Recreates at most once per flagged change, then clears the flag.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (needRecreat) {
            recreate();
            needRecreat = false;
        }
    }

    private void loadData() {
        CallManager.getInstance().getRoomNo();
    }


    /**
     * Refreshes the banner on every resume, because the device state may have changed while the
     * screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MApp.getDeviceDelegate().isConnected("kb")) {
            mBinding.clytConnectState.setVisibility(View.GONE);
        } else {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Accepts only results from the language picker that were confirmed and carry data; the chosen
     * source language is stored under the LEFT key and the target under the RIGHT key, then the
     * labels are redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LANGUAGE && resultCode == Activity.RESULT_OK && data != null) {
            PolicyManager.from(BaseApp.getContext()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(BaseApp.getContext()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));



            initLangPrompt();
        }
    }


    /**
     * Branches are tested in order. The banner check returns early; the remaining views fall
     * through the if/else chain, and a view matching none of them does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mBinding.clytConnectState) {
            // Bluetooth settings open only when the Bluetooth control and notification permissions
            // are already held; otherwise the base class requests them and this click does nothing
            // more.
            if (checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
            return;
        }

        // Going back counts as refusing: isAccept is cleared so onDestroy tears down the engine,
        // and the peer is sent the refuse message for the current room.
        if (v == mBinding.vLangActionBar.mBinding.ivBack) {
            isAccept = false;
            sendChannelEndMsg(CallManager.getInstance().getRoomNo(), ConfigurationUtil.CALL_REFUSE);
            finish();
        } else if (v == mBinding.vLangActionBar.mBinding.ivSettings) {
            // settings click has no action on this page
        } else if (v == mBinding.vLangActionBar.mBinding.tvLeft) {
            // Opens the language picker with side index 0 for the left label and 1 for the right,
            // offering the same supported-language list for both sides; the result returns through
            // onActivityResult.
            ArrayList<Language> languages = PolicyManager.from(BaseApp.getContext()).getSupportedVoiceTransLanguages();
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 0, mLeftLang, mRightLang, languages, languages);
        } else if (v == mBinding.vLangActionBar.mBinding.tvRight) {
            ArrayList<Language> languages = PolicyManager.from(BaseApp.getContext()).getSupportedVoiceTransLanguages();
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 1, mLeftLang, mRightLang, languages, languages);
        } else if (v == mBinding.vLangActionBar.mBinding.ivExchange) {
            // Swaps the two stored languages, then redraws both labels from the new stored values.
            PolicyManager.from(BaseApp.getContext()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, mRightLang);
            PolicyManager.from(BaseApp.getContext()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mLeftLang);
            initLangPrompt();
        } else if (mBinding.imCancelL == v) {
            isAccept = false;
            sendChannelEndMsg(CallManager.getInstance().getRoomNo(), ConfigurationUtil.CALL_REFUSE);
            // 退出
            finish();

        } else if (mBinding.imAnswerR == v) {
            // If the "kb" device is not logged in, no accept message is sent and no call screen
            // opens; the screen finishes and onDestroy tears the engine down. Otherwise isAccept
            // is set before finish so that onDestroy skips stopping the preview, leaving the
            // channel and destroying the engine.
            if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
                isAccept = true;
                sendChannelEndMsg(CallManager.getInstance().getRoomNo(), "accept");

                // 接听
                VideoCallActivity.startSelf(this, CallManager.getInstance().getRoomNo(), CallManager.getInstance().getRtcToken(), false);

            }
            finish();
        }
    }

    /**
     * Removes the device and RTM listeners on top of the base class release so that no callback
     * reaches this screen after it is gone.
     */
    @Override
    public void release() {
        super.release();

        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", mOnDeviceStateCallback);
        CallManager.getInstance().unregisterMsgListener(mRtmMsgListener);
    }

    private AtomicBoolean mIsDeviceKeyEventFinished = new AtomicBoolean(true);
    private int mCurrentDeviceKey = DeviceConsts.KeyConsts.keyCodeA();

    /**
     * Drives the connect-state banner from Bluetooth events: it hides on connect and shows on
     * disconnect or when the device is not found. All other events delegate to the interface's
     * default behavior.
     */
    private final OnDeviceStateCallback mOnDeviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public boolean onDeviceMessage(String devIdentifier, BluetoothDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] curVal) {
            return OnDeviceStateCallback.super.onDeviceMessage(devIdentifier, device, serviceUuid, characteristicUuid, curVal);
        }

        @Override
        public void onDeviceConnectStart(String devIdentifier, BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceConnectStart(devIdentifier, device);
        }

        // These callbacks touch the banner directly, so they rely on being delivered on the main
        // thread.
        @Override
        public void onDeviceConnected(String devIdentifier, BluetoothDevice device) {
            mBinding.clytConnectState.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceDisConnected(String devIdentifier, BluetoothDevice device) {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceLost(device);
        }

        @Override
        public void onDeviceScanStart(String devIdentifier) {
            OnDeviceStateCallback.super.onDeviceScanStart(devIdentifier);
        }

        @Override
        public void onDeviceScanStop(String devIdentifier) {
            OnDeviceStateCallback.super.onDeviceScanStop(devIdentifier);
        }

        @Override
        public void onDeviceFound(String devIdentifier, BluetoothDevice bluetoothDevice) {
            OnDeviceStateCallback.super.onDeviceFound(devIdentifier, bluetoothDevice);
        }

        @Override
        public void onDeviceNotFound(String devIdentifier, ErrBody errBody) {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceScanError(String devIdentifier, ErrBody errBody) {
            OnDeviceStateCallback.super.onDeviceScanError(devIdentifier, errBody);
        }

        @Override
        public void onDeviceLoginStart(String identifier, BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceLoginStart(identifier, device);
        }

        @Override
        public void onDeviceLoginResult(String identifier, BluetoothDevice device, LoginResult loginResult) {
            OnDeviceStateCallback.super.onDeviceLoginResult(identifier, device, loginResult);
        }

        @Override
        public boolean onDeviceConnectFailed(String identifier, BluetoothDevice device, ErrBody errBody) {
            return OnDeviceStateCallback.super.onDeviceConnectFailed(identifier, device, errBody);
        }

        @Override
        public boolean onDeviceLoginFailed(String identifier, BluetoothDevice device, ErrBody errBody) {
            return OnDeviceStateCallback.super.onDeviceLoginFailed(identifier, device, errBody);
        }



        @Override
        public String errorCode2String(int code) {
            return OnDeviceStateCallback.super.errorCode2String(code);
        }
    };


    /**
     * True only after the user accepts a call while the "kb" device is logged in; onDestroy reads
     * it to decide whether the engine is torn down.
     */
    private boolean isAccept;

    /**
     * Handles messages on the worker thread and holds two optional output streams, one for
     * recognized speech text and one for translated text.
     */
    public class MWorkHandlerCallback implements Handler.Callback {

        private FileOutputStream fOutStt;
        private FileOutputStream fOutTrans;

        private MWorkHandlerCallback() {
        }

        /**
         * Dispatches on msg.what: 0 closes and clears both streams, 10010 calls openStream, 10050
         * writes a speech result, 10070 closes the streams, and 20020 writes a translation.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Nulls the fields after closing, so later write messages hit the null checks and
                // return without writing.
                case 0:
                    closeClosable(fOutStt, fOutTrans);

                    fOutStt = null;
                    fOutTrans = null;

                    break;
                case 10010:
                    openStream();
                    break;
                case 10050:
                    writeSttResult(msg);
                    break;
                // Closes both streams but keeps the field references, so the write methods' null
                // checks still pass afterwards; case 0 is the one that also clears them.
                case 10070:
                    closeClosable(fOutStt, fOutTrans);
                    break;
                case 20020:
                    writeTransResult(msg);
                    break;
            }
            // Every message counts as handled, including unknown what values, so the Handler never
            // passes it on to its own handleMessage.
            return true;
        }

        /**
         * Skips the write when the stream is not open or msg.obj is null or empty; msg.obj must be
         * a String, or the cast throws.
         */
        private void writeTransResult(Message msg) {
            if (fOutTrans == null) {
                return;
            }

            if (TextUtils.isEmpty((CharSequence) msg.obj)) {
                return;
            }
            try {
                // getBytes uses the platform default charset; an IOException is printed and not
                // rethrown, so one failed write does not stop later messages.
                fOutTrans.write(((String) msg.obj).getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Works like writeTransResult, but for the speech-text stream and message 10050.
         */
        private void writeSttResult(Message msg) {
            if (fOutStt == null) {
                return;
            }

            if (TextUtils.isEmpty((CharSequence) msg.obj)) {
                return;
            }
            try {
                fOutStt.write(((String) msg.obj).getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes each non-null stream on its own, catching errors one by one, so a failure on the
         * first stream still lets the second close.
         */
        private void closeClosable(Closeable... closeables) {
            if (closeables == null) {
                return;
            }

            for (Closeable closeable: closeables
            ) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        private void openStream() {

        }
    }

    /**
     * Receives RTM signaling from CallManager; only onRtmMsg acts, and the raw message and
     * presence callbacks do nothing.
     */
    private CallManager.RtmMsgListener mRtmMsgListener = new CallManager.RtmMsgListener() {
        @Override
        public void onMessageEvent(MessageEvent messageEvent) {

        }

        @Override
        public void onPresenceEvent(PresenceEvent presenceEvent) {

        }

        // Ignores messages for any room other than the current one; the room comparison ignores
        // case. The language type is matched ignoring case, while end, cancel and refuse must
        // match exactly.
        @Override
        public void onRtmMsg(String roomName, RtmMsg msg) {
            if (CallManager.getInstance().getRoomNo().equalsIgnoreCase(roomName)) {
                //获取到的是对方所属的语言
                if (ConfigurationUtil.CALL_LANGUAGE.equalsIgnoreCase(msg.getType())) {
                    //如果相等 则设置为左侧的语言为对方使用的语言
                    String remoteLangCode = msg.getLanguageCode().replace("-", "_");
                    ArrayList<Language> languages = PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages();
                    int count = languages.size();
                    // Compares the peer's code, for example "en-US" turned into "en_US", against
                    // each Language name(). The loop does not stop at a match, so the last
                    // matching entry sets the label. Only the left label text changes; mLeftLang
                    // and the stored preferences stay as they are.
                    for (int i = 0; i < count; i++) {
                        Language language = languages.get(i);
                        if (remoteLangCode.equals(language.name())) {
                            mBinding.vLangActionBar.mBinding.tvLeft.setText(getString(language.resIdDesc));
                        }
                    }
                } else if (ConfigurationUtil.CALL_END.equals(msg.getType())) {

                    // End, cancel and refuse all show a toast naming the reason and then finish;
                    // teardown then follows in onDestroy according to isAccept.
                    showToast(getString(R.string.calls_vt_peerHangup));
                    finish();
                } else if(ConfigurationUtil.CALL_CANCEL.equals(msg.getType())){
                    showToast(getString(R.string.calls_vt_peerCancel));
                    finish();
                } else if(ConfigurationUtil.CALL_REFUSE.equals(msg.getType())) {
                    showToast(getString(R.string.calls_vt_he_refuse));
                    finish();
                }
            }
        }
    };

    /**
     * Must run on the main thread, because it removes a view before finishing the screen.
     */
    private void onRemoteUserLeft() {
        removeRemoteVideo();
        finish();
    }

    /**
     * Binds the camera preview to a new SurfaceView added to the local container; it requires
     * mRtcEngine to be created first.
     */
    private void setupLocalVideo() {
        mRtcEngine.enableVideo();
        mRtcEngine.startPreview();

        // The container is looked up by id and cast to RelativeLayout, so the layout must declare
        // it with that type.
        ViewGroup localContainer = (RelativeLayout) findViewById(R.id.local_video_view_container);

        SurfaceView surfaceView = new SurfaceView(getBaseContext());
        localContainer.addView(surfaceView);
        // uid 0 refers to the local user; hidden render mode scales the video to fill the view and
        // crops whatever overflows.
        mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Binds the given peer's stream to a new SurfaceView in the remote container.
     */
    private void setupRemoteVideo(int uid) {
        SurfaceView surfaceView = new SurfaceView(getBaseContext());
        // Puts this surface above other SurfaceViews in the window, so the remote video is drawn
        // on top of the local one.
        surfaceView.setZOrderMediaOverlay(true);

        mBinding.remoteVideoViewContainer.addView(surfaceView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }


    /**
     * Sets a 240x180 encoder at 15 fps, locked to portrait orientation, with the default audio
     * profile and scenario passed as enum ordinals.
     */
    private void setupVideoConfig() {
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_240x180, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        mRtcEngine.setAudioProfile(Constants.AudioProfile.DEFAULT.ordinal(), Constants.AudioScenario.DEFAULT.ordinal());
    }


    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    private SurfaceView mLocalView;
    private SurfaceView mRemoteView;

    /**
     * Safe to call when no remote view exists; the field is cleared in both cases.
     */
    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mBinding.remoteVideoViewContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    private void removeLocalVideo() {
        if (mLocalView != null) {
            mBinding.localVideoViewContainer.removeView(mLocalView);
        }
        mLocalView = null;
    }


    /**
     * Toggles between the front and rear cameras of the running engine, so it needs mRtcEngine to
     * be created first.
     */
    public void onSwitchCameraClicked(View view) {
        mRtcEngine.switchCamera();
    }

    /**
     * Runs after the base teardown. When the call was not accepted and the engine exists, it stops
     * the preview, leaves the channel and destroys the engine.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //销毁的时候如果没有接听
        if(!isAccept && mRtcEngine != null){
            // RtcEngine.destroy is static and releases the engine instance made by
            // RtcEngine.create, so this must come after stopPreview and leaveChannel, which still
            // use mRtcEngine.
            mRtcEngine.stopPreview();
            leaveChannel();
            RtcEngine.destroy();
        }

    }

    /**
     * Records that the screen has gone to the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

}
