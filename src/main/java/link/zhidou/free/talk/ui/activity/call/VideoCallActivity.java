/*
 * Runs a two-party video call with live speech translation. The Agora RtcEngine carries camera and
 * microphone media, while CallManager's RTM messages carry call signalling (accept, refuse,
 * cancel, end, callback), the peer's language choice and the peer's captions. Local speech goes
 * through the Translator. Its recognition and translation results become "sending" rows in the
 * caption list and are broadcast to the room, and captions from the peer become "receiving" rows.
 * Final rows are stored one by one and also gathered into a CallHistoryList, which is written when
 * the call is hung up or the peer leaves. A CountDownTimer started when the peer joins ends the
 * call when the daily cap or the purchased remaining time runs out.
 */
package link.zhidou.free.talk.ui.activity.call;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.ResponseBody;

import com.google.gson.Gson;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IAudioFrameObserver;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.audio.AudioParams;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.PresenceEvent;
import io.agora.rtm.SubscribeOptions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.IPermission;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.CallRoomInfo;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.appdata.bean.ShareBean;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.CallHistoryList;
import link.zhidou.free.talk.beans.RtmMsg;
import link.zhidou.free.talk.beans.TransResultBean;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.databinding.ItemCallTransLeftResultBinding;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.free.talk.utils.CallManager;
import link.zhidou.free.talk.utils.ConfigurationUtil;
import link.zhidou.free.talk.utils.DailyCallLimitManager;
import link.zhidou.free.talk.utils.DateUtils;
import link.zhidou.free.talk.utils.Util;
import link.zhidou.translate.engine.EngError;
import link.zhidou.translate.engine.Language;
import link.zhidou.translate.engine.PolicyManager;
import link.zhidou.translate.engine.Translator;
import link.zhidou.translate.engine.engines.BaseEngine;
import link.zhidou.translate.engine.engines.ocr.OcrResult;
import link.zhidou.translate.engine.engines.stt.SttEngine;
import link.zhidou.translate.engine.engines.stt.SttResult;
import link.zhidou.translate.engine.engines.trans.TransResult;
import link.zhidou.translate.engine.engines.tts.TtsResult;
import link.zhidou.translate.engine.record.VoiceRecorder;
import link.zhidou.video.call.databinding.CallsActivityVideoCallBinding;
import link.zhidou.zdlibrary.arrays.ArrayUtil;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.BluetoothDeviceUtil;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdwidget.popup.ItemOptPopup;
import link.zhidou.zdwidget.popup.SimpleMsgDialog;

/**
 * Extends BaseCallActivity, from which it inherits the RTM send helpers (sendChannelMsg,
 * sendChannelEndMsg, sendChannelCallbackMsg, sendChannelTranslateMsg), permission checking,
 * disposable tracking and the text-size and clear-record hooks overridden below. It is also the
 * click listener for most buttons, and onClick dispatches on view identity.
 */
public class VideoCallActivity extends BaseCallActivity implements View.OnClickListener {
    private static final String TAG = "VideoCallActivity";

    /**
     * Intent extra keys: startSelf writes them and onCreate reads them back. An empty room number
     * or token is left out of the intent, so the matching field is read back as null.
     */
    public static final String EXTRA_ROOM_NO = "extra-room-no";
    public static final String EXTRA_RTC_TOKEN = "extra-rtc-token";
    public static final String EXTRA_CREATE_SHARE_LINK = "extra-create-share-link";

    private CallsActivityVideoCallBinding mBinding;
    private InputMethodManager mInputMethodManager;
    /**
     * True means speakerphone is off. Every toggle passes !mVideoHorn to setEnableSpeakerphone, so
     * the flag is the inverse of the engine setting.
     */
    private boolean mVideoHorn;
    private String mRoomNo, mRtcToken;
    /**
     * When true, initEngineAndJoinChannel starts the share flow and waits, and this side joins the
     * channel only when a CALL_CALLBACK message arrives for the room.
     */
    private boolean mCreateShareLink = false;
    private MAdapter mAdapter;
    /**
     * Backing list for MAdapter: the stored records loaded by loadData, followed by live sending
     * and receiving rows appended while the call runs.
     */
    private final List<TransResultBean> mData = new ArrayList<>();

    /**
     * Record category for loading rows and for new beans and history entries. loadDataAndStart
     * sets it to "video", and because it is static every instance shares it.
     */
    private static String typeFrom;

    private Language mOwnLang;
    private Language mTargetLang;

    private static final String PREF_KEY_VOICE_TRANS_LANG_LEFT = "PREF_KEY_VOICE_TRANS_LANG_LEFT";
    private static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT = "PREF_KEY_VOICE_TRANS_LANG_RIGHT";
    private static final int REQUEST_CODE_LANGUAGE = 0x0FF1;

    /**
     * Worker thread and its handler are created in initView and quit in onDestroy. The translate
     * callback posts STT step numbers to this handler as empty messages.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private boolean mIsLeft = false;
    private AnimationDrawable oldDrawable;
    /**
     * Text size in sp for every caption row. initView reads it from the "FONT_SIZE" preference,
     * defaulting to 18, and bindData applies it.
     */
    private int fontSize = 18;

    // !=========================== Agora ===========================
    private boolean mMuted;
    /**
     * Set when the user ends the call with the call button (endCall has already left the channel).
     * onDestroy then skips stopPreview and leaveChannel.
     */
    private boolean mCallEnd;
    /**
     * True between onUserJoined and onUserOffline. It decides whether back and close refuse the
     * call or hang it up, whether hangUpOperation sends CALL_END or CALL_CANCEL, and which branch
     * onDestroy takes.
     */
    private boolean mIsUserJoined = false;

    /**
     * Built once in initEngineAndJoinChannel and reused by the answer button and startCall, so
     * both join with the COMMUNICATION profile. It stays null if engine creation failed.
     */
    private ChannelMediaOptions channelMediaOptions;

    private RtcEngine mRtcEngine;

    //分屏模式：点击远端视频后本端视频与远端视频并排展示
    private boolean mIsSplitVideoMode;
    /**
     * Displayed video sizes with rotation already applied. They stay 0 until the first
     * onVideoSizeChanged for that side, and while they are 0 calcSplitVideoHeight uses its
     * fallback ratio.
     */
    private int mLocalVideoWidth;
    private int mLocalVideoHeight;
    private int mRemoteVideoWidth;
    private int mRemoteVideoHeight;

    //显示本端视频
    private SurfaceView mLocalView;
    //显示远端视频
    private SurfaceView mRemoteView;

    /**
     * Engine callbacks that touch views or activity state wrap the work in runOnUiThread. Only the
     * token-request callback logs directly.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "onJoinChannelSuccess\uFF0C uid\uFF1A" + uid);
                }
            });

        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "onFirstRemoteVideoDecoded");
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            // Runs when the peer enters the channel. It starts the call clock from now, reveals
            // the remote video and caption list, starts local recording, and starts the timer that
            // will end the call.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("onUserJoined");
                    mIsUserJoined = true;
                    mBinding.chronometer.setVisibility(View.VISIBLE);
                    mBinding.chronometer.setBase(SystemClock.elapsedRealtime());
                    mBinding.chronometer.start();
                    // A tip visibility of GONE also makes setInvitingPartyTipData show the remote
                    // video container, and VISIBLE shows the caption list. The waiting text is set
                    // but stays hidden.
                    VideoCallActivity.this.setInvitingPartyTipData(View.GONE, View.VISIBLE, VideoCallActivity.this.getString(R.string.calls_vt_waiting_join));

                    sendChannelMsg(mRoomNo);
                    // Starts capture and translation of local speech as soon as someone is present
                    // to receive the captions.
                    handleKeyDown(DeviceConsts.KeyConsts.keyCodeB());
                    // onDestroy adds the time since this moment to today's usage only when the
                    // value is above 0. Calls in which the peer never joined therefore count
                    // nothing.
                    mDailyCallStartTime = System.currentTimeMillis();
                    // The isLyDevice check picks the timer: the daily cap timer for those devices,
                    // and the remaining-purchased-time timer for all others.
                    if (DailyCallLimitManager.isLyDevice()) {
                        startDailyLimitTiming();
                    } else {
                        packageTiming();
                    }
                }
            });

        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before onRemoteUserLeft calls finish, so onDestroy takes
                    // its not-joined branch instead of hanging up and uploading again.
                    mIsUserJoined = false;
                    LogUtils.d(TAG, "onUserOffline");
                    // Saves the gathered history, then uploads a log of type 3. Type 2 is used by
                    // the onDestroy paths.
                    saveData();
                    callUploadLog(3);
                    onRemoteUserLeft();
                }
            });
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            LogUtils.d(TAG, "onRequestToken");
        }

        @Override
        public void onVideoSizeChanged(Constants.VideoSourceType sourceType, int uid, int width, int height, int rotation) {
            runOnUiThread(() -> {
                // Reports with a zero size are ignored. For 90° or 270° rotation the stored width
                // and height are swapped. For example, 640x480 at rotation 90 is stored as 480
                // wide and 640 high. Uid 0 is the local stream, and any other uid updates the
                // remote size.
                if (width > 0 && height > 0) {
                    final boolean isRotated = rotation == 90 || rotation == 270;
                    if (uid == 0) {
                        mLocalVideoWidth = isRotated ? height : width;
                        mLocalVideoHeight = isRotated ? width : height;
                    } else {
                        mRemoteVideoWidth = isRotated ? height : width;
                        mRemoteVideoHeight = isRotated ? width : height;
                    }
                    // Container heights are recomputed only while the split view is on screen. The
                    // normal layout does not use these sizes.
                    if (mIsSplitVideoMode) {
                        applySplitVideoHeights();
                    }
                }
            });
        }
    };

    /**
     * Only onRtmMsg does work. Messages whose room number differs from mRoomNo, compared
     * case-insensitively, are ignored.
     */
    private CallManager.RtmMsgListener mRtmMsgListener = new CallManager.RtmMsgListener() {
        @Override
        public void onMessageEvent(MessageEvent event) {
        }

        @Override
        public void onPresenceEvent(PresenceEvent event) {
        }

        @Override
        public void onRtmMsg(String roomNo, RtmMsg rtmMsg) {
            if (mRoomNo.equalsIgnoreCase(roomNo)) {
                if (ConfigurationUtil.CALL_LANGUAGE.equalsIgnoreCase(rtmMsg.getType())) {
                    // The peer's language code has dashes turned into underscores so it can be
                    // compared with Language.name(). For example, "en-US" becomes "en_US". If no
                    // supported language matches, mTargetLang and the left label stay unchanged.
                    String languageCode = rtmMsg.getLanguageCode().replace("-", "_");
                    for (Language language : PolicyManager.from(MApp.get()).getSupportedVoiceTransLanguages()) {
                        if (languageCode.equals(language.name())) {
                            mBinding.vLangActionBar.mBinding.tvLeft.setText(getString(language.resIdDesc));
                            mTargetLang = language;
                        }
                    }
                } else if (ConfigurationUtil.CALL_NORMAL.equalsIgnoreCase(rtmMsg.getType())) {
                    // A caption from the peer. Partial texts update the same receiving row until
                    // isFinal closes it.
                    refreshReceivingBean(rtmMsg.getText(), rtmMsg.getTranslate(), rtmMsg.isFinal());
                } else if (ConfigurationUtil.CALL_END.equals(rtmMsg.getType())) {
                    // Shows a toast only; this branch doesn't finish the activity or leave the
                    // channel.
                    showToast(getString(R.string.calls_vt_peerHangup));
                } else if (ConfigurationUtil.CALL_CANCEL.equals(rtmMsg.getType())) {
                    showToast(getString(R.string.calls_vt_peerCancel));
                    finish();
                } else if (ConfigurationUtil.CALL_REFUSE.equals(rtmMsg.getType())) {
                    showToast(getString(R.string.calls_vt_he_refuse));
                    finish();
                } else if (ConfigurationUtil.CALL_ACCEPT.equals(rtmMsg.getType())) {
                    mBinding.tvTip.setVisibility(View.GONE);
                    setRemoteVideoVisibility(View.VISIBLE);
                    mBinding.rvContent.setVisibility(View.VISIBLE);
                    handleKeyDown(DeviceConsts.KeyConsts.keyCodeB());
                } else if (ConfigurationUtil.CALL_CALLBACK.equalsIgnoreCase(rtmMsg.getType())) {
                    // Only a share-link creator joins here. It uses fresh LIVE_BROADCASTING
                    // options and the user id from CallRoomInfo instead of channelMediaOptions.
                    // The clock starts even when the engine is null.
                    if (mCreateShareLink) {
                        if (mRtcEngine != null) {
                            ChannelMediaOptions options = new ChannelMediaOptions();
                            options.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
                            options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
                            options.autoSubscribeAudio = options.autoSubscribeVideo = true;
                            mRtcEngine.joinChannelWithUserAccount(mRtcToken, mRoomNo, CallManager.getInstance().getCallRoomInfo().getUserId(), options);
                        }
                        mBinding.chronometer.setVisibility(View.VISIBLE);
                        mBinding.chronometer.setBase(SystemClock.elapsedRealtime());
                        mBinding.chronometer.start();
                    }
                }
            }
        }
    };

    /**
     * Expects mRtcEngine to be non-null, so callers must run only after engine creation succeeded.
     */
    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    /**
     * Creates the engine, starts the local preview and then picks one of three paths. If mRoomNo
     * differs from CallManager's current room, this side asks the room to call back and joins at
     * once. If it is the same room and this side created a share link, it waits for CALL_CALLBACK.
     * Otherwise it shows the answer and refuse screen, and the answer button performs the join.
     */
    private void initEngineAndJoinChannel() {
        // toShare reads mOwnLang and mTargetLang, so initLangPrompt must have run first, as
        // initView does.
        if (mCreateShareLink) {
            toShare();
        }
        CallRoomInfo callRoomInfo = CallManager.getInstance().getCallRoomInfo();
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = getBaseContext();
        config.mAppId = callRoomInfo.getAppId();
        config.mEventHandler = mRtcEventHandler;
        // If the engine cannot be created the activity finishes right away. No other step below
        // runs, and mRtcEngine stays null.
        try {
            mRtcEngine = RtcEngine.create(config);
        } catch (Exception e) {
            finish();
            return;
        }
        mRtcEngine.adjustPlaybackSignalVolume(50);
        mRtcEngine.enableVideo();
        mRtcEngine.startPreview();
        setupLocalVideo();
        channelMediaOptions = new ChannelMediaOptions();
        channelMediaOptions.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
        channelMediaOptions.channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
        channelMediaOptions.publishCameraTrack = channelMediaOptions.autoSubscribeVideo = true;
        // Start time for callUploadLog. It is taken before any join, so the uploaded span also
        // covers time spent waiting for the peer.
        startTime = System.currentTimeMillis();
        // Subscribes to the room's RTM channel and announces the room before joining, so
        // signalling can flow while the media join is still pending.
        startSubscribeRtmMsg();
        sendChannelMsg(mRoomNo);
        if (!mRoomNo.equalsIgnoreCase(CallManager.getInstance().getRoomNo())) {
            // On receiving this, the peer that created the share link joins its channel (see the
            // CALL_CALLBACK branch of the listener).
            sendChannelCallbackMsg(mRoomNo, true);
            if (mIsUserJoined) {
                mBinding.chronometer.setVisibility(View.VISIBLE);
                mBinding.chronometer.setBase(SystemClock.elapsedRealtime());
                mBinding.chronometer.start();
            } else {
                setInvitingPartyTipData(View.VISIBLE, View.GONE, getString(R.string.calls_vt_waiting_join));
            }
            mRtcEngine.joinChannelWithUserAccount(mRtcToken, mRoomNo, CallManager.getInstance().getUserId(),
                    channelMediaOptions);
            return;
        }
        // The share creator shows the waiting tip and stays out of the channel until the callback
        // message arrives.
        if (mCreateShareLink) {
            setInvitingPartyTipData(View.VISIBLE, View.GONE, getString(R.string.calls_vt_waiting_join));
            return;
        }
        //被邀请方：显示接听/拒接界面
        setInvitingPartyTipData(View.VISIBLE, View.GONE, getString(R.string.calls_vt_be_invited));
        // All call content is hidden so that only the tip and the answer and refuse buttons of
        // clVideoCallInvite remain.
        mBinding.rvContent.setVisibility(View.GONE);
        mBinding.clVideoCall.setVisibility(View.GONE);
        mBinding.remoteVideoViewContainer.setVisibility(View.GONE);
        mBinding.tvTip.setVisibility(View.VISIBLE);
        mBinding.clVideoCallInvite.setVisibility(View.VISIBLE);
    }

    /**
     * Only runs when the "kb" device is logged in; otherwise it returns with no message. The share
     * request runs on the io scheduler, and its result is handled on the main thread. The link is
     * ROOM_ID, room number, DOMAIN_NAME and q joined in that order, and it is offered through the
     * system share chooser. Failures are logged and shown as a toast.
     */
    private void toShare() {
        final DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResult == null || !loginResult.isLoginSuccess()) {
            return;
        }
        addDisposable(DataManager.from(BaseApp.getContext())
                .share(loginResult, true, mOwnLang.toString(), mTargetLang.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareBean>() {
                    @Override
                    public void accept(ShareBean shareBean) throws Exception {
                        log(shareBean.toString());
                        String shareLink = ConfigurationUtil.ROOM_ID + shareBean.getRoomNo() + ConfigurationUtil.DOMAIN_NAME
                                + shareBean.getQ();
                        log("\u89c6\u9891\u901a\u8bdd\u94fe\u63a5\uff1a" + shareLink);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareLink);
                        startActivity(Intent.createChooser(intent, "\u5206\u4eab"));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log(throwable.toString());
                        SingleToast.show(BaseApp.getContext(), getString(R.string.calls_sharing_failed));
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Opens the system Bluetooth settings only when the permissions are already held;
        // otherwise the check asks for them and nothing opens.
        if (v == mBinding.clytConnectState) {
            if (checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
            return;
        }
        if (v == mBinding.vLangActionBar.mBinding.ivBack) {
            // Before the peer has joined, leaving counts as refusing the call. After that it goes
            // through hangUpOperation, which saves history and sends CALL_END.
            if (!mIsUserJoined) {
                sendChannelEndMsg(mRoomNo, ConfigurationUtil.CALL_REFUSE);
                finish();
            } else {
                hangUpOperation();
            }
        } else if (v == mBinding.vLangActionBar.mBinding.tvLeft) {
            // Recording is stopped before the language picker opens, so capture doesn't keep
            // running behind it. The index passed next (0 here, 1 for the right label) tells the
            // picker which side is being edited.
            handleKeyUp(v == mBinding.ivRecordL ? DeviceConsts.KeyConsts.keyCodeA() : DeviceConsts.KeyConsts.keyCodeB());
            ArrayList<Language> availableLanguages = PolicyManager.from(BaseApp.getContext()).getSupportedVoiceTransLanguages();
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 0,
                    mOwnLang, mTargetLang, availableLanguages, availableLanguages);
        } else if (v == mBinding.vLangActionBar.mBinding.tvRight) {
            handleKeyUp(v == mBinding.ivRecordL ? DeviceConsts.KeyConsts.keyCodeA() : DeviceConsts.KeyConsts.keyCodeB());
            ArrayList<Language> availableLanguages = PolicyManager.from(BaseApp.getContext()).getSupportedVoiceTransLanguages();
            LanguageSelectActivity.startForResult(this, REQUEST_CODE_LANGUAGE, 1,
                    mOwnLang, mTargetLang, availableLanguages, availableLanguages);
        } else if (v == mBinding.vLangActionBar.mBinding.ivExchange) {
            // Swaps the pair by writing each language into the other preference key, then reloads
            // both fields and labels from those keys.
            PolicyManager.from(BaseApp.getContext()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, mTargetLang);
            PolicyManager.from(BaseApp.getContext()).setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mOwnLang);
            initLangPrompt();
        } else if (mBinding.imSoundOn == v) {
            // The on and off icons map directly to unmute and mute, and the flag tracks the state
            // so that showButtons can reapply it later.
            mRtcEngine.muteLocalAudioStream(false);
            mMuted = false;
        } else if (mBinding.imSoundOff == v) {
            mRtcEngine.muteLocalAudioStream(true);
            mMuted = true;
        } else if (mBinding.imHangingUpVoice == v) {
            // Rejoins with the saved options after an earlier endCall. The other button ends the
            // call without finishing the activity.
            startCall();
            mCallEnd = false;
        } else if (mBinding.imCallVoice == v) {
            endCall();
            mCallEnd = true;
        } else if (mBinding.imHornOn == v) {
            // The horn-on button turns speakerphone off. See mVideoHorn for the inverted meaning.
            mRtcEngine.setEnableSpeakerphone(false);
            mVideoHorn = true;
        } else if (mBinding.imHornOff == v) {
            mRtcEngine.setEnableSpeakerphone(true);
            mVideoHorn = false;
        } else if (mBinding.imCancelL == v) {//拒接
            // The answer and refuse buttons are shown only in the invitee path, where mRoomNo
            // matches CallManager's room (ignoring case), so the reply goes to CallManager's room
            // number.
            sendChannelEndMsg(CallManager.getInstance().getRoomNo(), ConfigurationUtil.CALL_REFUSE);
            finish();
        } else if (mBinding.imAnswerR == v) {//接听
            sendChannelEndMsg(CallManager.getInstance().getRoomNo(), ConfigurationUtil.CALL_ACCEPT);
            // Shows the call UI before joining. The remote video itself is attached later, when
            // onFirstRemoteVideoDecoded arrives.
            mBinding.rvContent.setVisibility(View.VISIBLE);
            mBinding.clVideoCall.setVisibility(View.VISIBLE);
            setRemoteVideoVisibility(View.VISIBLE);
            mBinding.tvTip.setVisibility(View.GONE);
            mBinding.clVideoCallInvite.setVisibility(View.GONE);

            mRtcEngine.joinChannelWithUserAccount(mRtcToken, mRoomNo, CallManager.getInstance().getUserId(), channelMediaOptions);
        }
    }

    public void finishActivity() {
        finish();
    }

    /**
     * The entry point for starting a call screen. Empty room numbers and tokens are left out of
     * the intent, while the share flag is always written.
     */
    public static void startSelf(Context context, String roomNo, String rtcToken, boolean createShareLink) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        if (!TextUtils.isEmpty(roomNo)) {
            intent.putExtra(EXTRA_ROOM_NO, roomNo);
        }
        if (!TextUtils.isEmpty(rtcToken)) {
            intent.putExtra(EXTRA_RTC_TOKEN, rtcToken);
        }
        intent.putExtra(EXTRA_CREATE_SHARE_LINK, createShareLink);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read and the RTM listener is registered before super.onCreate, so both
        // are ready for anything it triggers. onDestroy unregisters the listener.
        mRoomNo = getIntent().getStringExtra(EXTRA_ROOM_NO);
        mRtcToken = getIntent().getStringExtra(EXTRA_RTC_TOKEN);
        mCreateShareLink = getIntent().getBooleanExtra(EXTRA_CREATE_SHARE_LINK, false);

        CallManager.getInstance().registerMsgListener(mRtmMsgListener);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getContentView() {
        // Sets a black status bar and inflates the binding. Every later use of mBinding depends on
        // this having run.
        coloredStatus(getResources().getColor(R.color.black), false);
        mBinding = CallsActivityVideoCallBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    @SuppressLint("NewApi")
    public void initData() {
        // Refused in initView (daily cap): nothing was set up to load the records into.
        if (isFinishing()) {
            return;
        }
        // The loading view stays up until loadData's success or error callback hides it.
        mBinding.llytLoading.setVisibility(View.VISIBLE);
        loadDataAndStart();
    }

    @Override
    public void initListener() {
        mInputMethodManager = (InputMethodManager) BaseApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The connection banner starts hidden. onResume and the device callbacks show it again
        // when the "kb" device is not logged in or drops.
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
     * Allows what is left of 7,200,000 ms (two hours) after today's usage, with a floor of 1
     * second. For example, 5,400,000 ms used leaves 1,800,000 ms. Usage at or over the limit gives
     * a timer that finishes after one second and hangs up.
     */
    private void startDailyLimitTiming() {
        long remaining = Math.max(7200000L - DailyCallLimitManager.getTodayUsedMs(), 1000L);
        countDownTimer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                SingleToast.show(BaseApp.getContext(), "8888");
                hangUpOperation();
            }
        }.start();
    }

    @Override
    public void initView() {
        // Refuses to start when a device under the daily cap has already used up today. initData
        // checks isFinishing so it won't load into views that were never set up.
        if (DailyCallLimitManager.isLyDevice() && DailyCallLimitManager.isExceededToday()) {
            SingleToast.show(BaseApp.getContext(), "8888");
            finish();
            return;
        }
        // Registers the inherited textSizeChangeReceiver under the clear-records action string, so
        // a broadcast from elsewhere can trigger the record hooks below.
        ReceiverCompat.registerReceiver(this, textSizeChangeReceiver,
                "link.zhidou.appdata.ACTION_CLEAR_RECORDS");
        initLangPrompt();

        // Starts the worker thread before creating its handler, because getLooper needs a started
        // thread.
        mWorkThread = new HandlerThread("MainRecordTransFragment");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), new MWorkHandlerCallback());

        mAdapter = new MAdapter();
        mBinding.rvContent.setAdapter(mAdapter);
        mBinding.rvContent.setLayoutManager(new LinearLayoutManager(this));

        mBinding.ivRecordL.setOnClickListener(this);
        mBinding.ivRecordR.setOnClickListener(this);
        mBinding.ivKeyboardL.setOnClickListener(this);
        mBinding.ivKeyboardR.setOnClickListener(this);
        mBinding.ivSound.setOnClickListener(this);
        mBinding.clytConnectState.setOnClickListener(this);
        // The settings slot of the language bar is used as the camera switch.
        mBinding.vLangActionBar.setOnSettingsClickListener(this::onSwitchCameraClicked);
        // Tapping the full-size remote video enters side-by-side mode, and the restore button
        // returns to the normal layout.
        mBinding.remoteVideoViewContainer.setOnClickListener(v -> enterSplitVideoMode());
        mBinding.ivSplitVideoRestore.setOnClickListener(v -> exitSplitVideoMode());
        mBinding.ivSound.setOnClickListener(this);

        mBinding.vVoice.setVisibility(View.GONE);
        mBinding.ivKeyboardR.setSelected(true);
        mBinding.ivRecordR.setSelected(true);

        fontSize = SPUtils.getInt(this, "FONT_SIZE", 18);

        mBinding.remoteVideoViewContainer.setVisibility(View.VISIBLE);
        mBinding.localVideoViewContainer.setVisibility(View.VISIBLE);
        mBinding.clVideoCall.setVisibility(View.VISIBLE);
        mBinding.clVoiceCall.setVisibility(View.GONE);

        // Camera, microphone and Bluetooth/notification permissions are requested together. If all
        // are already held, the engine starts here; otherwise afterPermissionGranted starts it,
        // and a denial finishes the activity.
        if (checkAndRequestPermissions(ArrayUtil.combineList(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION,
                IPermission.PERMISSION_CAMERA, IPermission.PERMISSION_RECORD))) {
            initEngineAndJoinChannel();
        }
    }

    @Override
    public void afterPermissionGranted(String... permissions) {
        super.afterPermissionGranted(permissions);
        initEngineAndJoinChannel();
    }

    @Override
    public void onPermissionDenied(List list, String... permissions) {
        super.onPermissionDenied(list, permissions);
        finish();
    }

    @Override
    public void onRationaleRefused(String... permissions) {
        super.onRationaleRefused(permissions);
        finish();
    }

    /**
     * Ends the call in a set order: record daily usage, detach the audio observer, signal or save
     * depending on device state, drop the listener and timers, stop the worker thread, leave the
     * channel, destroy the engine and unsubscribe.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adds the time since the peer joined to today's usage and then resets the start time, so
        // the same span is never added twice.
        if (mDailyCallStartTime > 0) {
            DailyCallLimitManager.addTodayUsedMs(System.currentTimeMillis() - mDailyCallStartTime);
            mDailyCallStartTime = 0;
        }
        if (mRtcEngine != null) {
            mRtcEngine.registerAudioFrameObserver(null);
        }
        // Without a logged-in "kb" device, a call the peer never joined is refused, and a joined
        // call is logged and hung up. With the device logged in, a joined call is only logged and
        // saved when Bluetooth is switched off, and no end message is sent.
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            if (!mIsUserJoined) {
                sendChannelEndMsg(mRoomNo, ConfigurationUtil.CALL_REFUSE);
            } else {
                callUploadLog(2);
                hangUpOperation();// (保存记录)
            }
        } else if (mIsUserJoined && !BluetoothDeviceUtil.isEnabled(MApp.get())) {
            callUploadLog(2);
            saveData();// (保存记录)
        }
        CallManager.getInstance().unregisterMsgListener(mRtmMsgListener);
        mBinding.chronometer.stop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mWorkThread != null) {
            mWorkThread.quitSafely();
        }
        // After endCall the channel has already been left, so only a call still in progress is
        // left here.
        if (!mCallEnd) {
            if (mRtcEngine != null) {
                mRtcEngine.stopPreview();
                leaveChannel();
            }
        }
        // The static destroy releases the engine created in initEngineAndJoinChannel, whether or
        // not the channel was joined.
        RtcEngine.destroy();
        // Only rooms that startSubscribeRtmMsg subscribed to are unsubscribed. CallManager's own
        // room is skipped on both sides.
        if (!mRoomNo.equalsIgnoreCase(CallManager.getInstance().getRoomNo())) {
            CallManager.getInstance().unSubscribe(mRoomNo);
        }
    }

    /**
     * Used after endCall removed the views: it creates a new local view and rejoins with the
     * options built at start.
     */
    private void startCall() {
        setupLocalVideo();
        mRtcEngine.joinChannelWithUserAccount(mRtcToken, mRoomNo, CallManager.getInstance().getUserId(), channelMediaOptions);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onTextSizeChange sets this flag. The activity is rebuilt on return so the whole layout,
        // not only the list, picks up the new size.
        if (needRecreat) {
            recreate();
            needRecreat = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown whenever the "kb" device is not logged in. It is re-checked on every
        // resume because the user may have paired the device in settings.
        if (MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            mBinding.clytConnectState.setVisibility(View.GONE);
        } else {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

    }

    public void onLocalVoiceMuteClicked(View view) {
        // Toggles the shared mute flag, so this icon and the other mute controls all work from one
        // state.
        mMuted = !mMuted;
        mRtcEngine.muteLocalAudioStream(mMuted);
        int res = mMuted ? R.mipmap.icon_sound_off : R.mipmap.calls_icon_sound_on;
        mBinding.imVoiceSound.setImageResource(res);
    }

    public void onVoiceCallClicked(View view) {
        // Switches between a rejoin and a leave. showButtons then hides the mute and horn icons
        // while the call is ended and reapplies their settings on rejoin.
        if (mCallEnd) {
            startCall();
            mCallEnd = false;
            mBinding.imVoiceCall.setImageResource(R.mipmap.icon_hanging_up_voice);
        } else {
            mBinding.imVoiceCall.setImageResource(R.mipmap.calls_icon_call_voice);
            endCall();
            mCallEnd = true;
        }
        showButtons(!mCallEnd);
    }

    public void onVideoCallClicked(View view) {
        hangUpOperation();
    }

    /**
     * Both views are removed before leaving, so the next setupLocalVideo and setupRemoteVideo
     * start with empty containers.
     */
    private void endCall() {
        removeLocalVideo();
        removeRemoteVideo();
        leaveChannel();
    }

    public void onVoiceHornClicked(View view) {
        mVideoHorn = !mVideoHorn;
        mRtcEngine.setEnableSpeakerphone(!mVideoHorn);
        int res = mVideoHorn ? R.mipmap.calls_icon_horn_off : R.mipmap.calls_icon_horn_on;
        mBinding.imVoiceHorn.setImageResource(res);
    }

    /**
     * Besides muting, this ties captioning to the microphone: muting stops the Translator, and
     * unmuting starts recording and translating again.
     */
    public void onLocalVideoMuteClicked(View view) {
        if (mRtcEngine == null) return;
        mMuted = !mMuted;
        mRtcEngine.muteLocalAudioStream(mMuted);
        int res = mMuted ? R.mipmap.icon_sound_off : R.mipmap.calls_icon_sound_on;
        mBinding.imVideoSoundOn.setImageResource(res);
        if (!mMuted) {
            handleKeyDown(DeviceConsts.KeyConsts.keyCodeB());
        } else {
            handleKeyUp(DeviceConsts.KeyConsts.keyCodeB());
        }
    }


    /**
     * Each tap switches cameras and flips the selected state of flytSettings. The old state picks
     * the mirror mode. For example, on the first tap the state is unselected, so mirroring is set
     * to ENABLED and the slot becomes selected. On the next tap the mode is set back to AUTO.
     */
    public void onSwitchCameraClicked(View view) {
        mRtcEngine.switchCamera();
        boolean isSelected = mBinding.vLangActionBar.mBinding.flytSettings.isSelected();
        mBinding.vLangActionBar.mBinding.flytSettings.setSelected(!isSelected);
        VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration();
        videoEncoderConfiguration.mirrorMode = isSelected ?
                VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_AUTO :
                VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_ENABLED;
        mRtcEngine.setVideoEncoderConfiguration(videoEncoderConfiguration);
    }

    public void onVideoHornClicked(View view) {
        // Runs on the UI thread and does nothing until the engine exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null) {
                    mVideoHorn = !mVideoHorn;
                    mRtcEngine.setEnableSpeakerphone(!mVideoHorn);
                    int res = mVideoHorn ? R.mipmap.calls_icon_horn_off : R.mipmap.calls_icon_horn_on;
                    mBinding.imVideoHornOn.setImageResource(res);
                }
            }
        });
    }

    /**
     * Shows or hides the in-call mute and horn icons, and pushes the current mute and speaker
     * flags to the engine again.
     */
    private void showButtons(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mBinding.imVideoSoundOn.setVisibility(visibility);
        mBinding.imVideoHornOn.setVisibility(visibility);
        mRtcEngine.muteLocalAudioStream(mMuted);
        mRtcEngine.setEnableSpeakerphone(!mVideoHorn);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the back arrow and is always consumed, so
        // the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mIsUserJoined) {
                sendChannelEndMsg(mRoomNo, ConfigurationUtil.CALL_REFUSE);
                finish();
            } else {
                hangUpOperation();//点击手机返回键，挂断电话
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // !===================== Agora ======================

    private void onRemoteUserLeft() {
        removeRemoteVideo();
        finish();
    }

    /**
     * The field is cleared even when there was no view, so setupRemoteVideo always creates a new
     * surface.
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

    private void showListening() {
        mBinding.vVoice.post(new Runnable() {
            @Override
            public void run() {
                mBinding.vVoice.setVisibility(View.VISIBLE);
            }
        });
    }

    private AudioManager getAudioManager() {
        return (AudioManager) BaseApp.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private String getResourcesUri(@AnyRes int resId) {
        Resources resources = getResources();
        String uri = "android.resource://" + resources.getResourcePackageName(resId) + "/"
                + resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId);
        Toast.makeText(this, "Uri:" + uri, Toast.LENGTH_SHORT).show();
        return uri;
    }

    private boolean isBluetoothHeadsetOn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * Setup and visibility changes go through these two methods, so a newly created surface lands
     * in whichever container pair is currently shown.
     */
    private ViewGroup activeLocalVideoContainer() {
        return mIsSplitVideoMode ? mBinding.splitLocalVideoContainer : mBinding.localVideoViewContainer;
    }

    private ViewGroup activeRemoteVideoContainer() {
        return mIsSplitVideoMode ? mBinding.splitRemoteVideoContainer : mBinding.remoteVideoViewContainer;
    }

    private void setRemoteVideoVisibility(int visibility) {
        activeRemoteVideoContainer().setVisibility(visibility);
    }

    /**
     * Calling it twice has no further effect. The surfaces move into the side-by-side containers,
     * the full-size containers are hidden, both halves are sized, and the caption list is
     * re-anchored below the split row.
     */
    private void enterSplitVideoMode() {
        if (mIsSplitVideoMode) {
            return;
        }
        mIsSplitVideoMode = true;
        moveVideoViews(mBinding.localVideoViewContainer, mBinding.splitLocalVideoContainer);
        moveVideoViews(mBinding.remoteVideoViewContainer, mBinding.splitRemoteVideoContainer);
        mBinding.localVideoViewContainer.setVisibility(View.GONE);
        mBinding.remoteVideoViewContainer.setVisibility(View.GONE);
        applySplitVideoHeights();
        mBinding.llytSplitVideo.setVisibility(View.VISIBLE);
        mBinding.ivSplitVideoRestore.setVisibility(View.VISIBLE);
        updateRvContentTopConstraint();
    }

    /**
     * Reverses enterSplitVideoMode. Surfaces go back to the full-size containers, and the caption
     * list is anchored below the connection banner again.
     */
    private void exitSplitVideoMode() {
        if (!mIsSplitVideoMode) {
            return;
        }
        mIsSplitVideoMode = false;
        moveVideoViews(mBinding.splitLocalVideoContainer, mBinding.localVideoViewContainer);
        moveVideoViews(mBinding.splitRemoteVideoContainer, mBinding.remoteVideoViewContainer);
        mBinding.llytSplitVideo.setVisibility(View.GONE);
        mBinding.ivSplitVideoRestore.setVisibility(View.GONE);
        mBinding.localVideoViewContainer.setVisibility(View.VISIBLE);
        mBinding.remoteVideoViewContainer.setVisibility(View.VISIBLE);
        updateRvContentTopConstraint();
    }

    private void updateRvContentTopConstraint() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBinding.rvContent.getLayoutParams();
        // Changing topToBottom is enough to move the list, because the layout params object is set
        // back onto the view afterwards.
        params.topToBottom = mIsSplitVideoMode ? R.id.llyt_split_video : R.id.clytConnectState;
        mBinding.rvContent.setLayoutParams(params);
    }

    /**
     * Each half gets half the screen width. Height is capped at the screen height minus the bar
     * height and dp_110. Both halves get the smaller of the two computed heights. For example,
     * with a half width of 540, local 480x640 video gives 720 and unknown remote video gives 699,
     * so both become 699.
     */
    private void applySplitVideoHeights() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int halfWidth = metrics.widthPixels / 2;
        int maxHeight = metrics.heightPixels
                - (int) getResources().getDimension(R.dimen.common_bar_height)
                - (int) getResources().getDimension(R.dimen.dp_110);
        int targetHeight = Math.min(
                calcSplitVideoHeight(mLocalVideoWidth, mLocalVideoHeight, halfWidth, maxHeight),
                calcSplitVideoHeight(mRemoteVideoWidth, mRemoteVideoHeight, halfWidth, maxHeight));
        mBinding.splitLocalVideoContainer.getLayoutParams().height = targetHeight;
        mBinding.splitRemoteVideoContainer.getLayoutParams().height = targetHeight;
        mBinding.splitLocalVideoContainer.requestLayout();
        mBinding.splitRemoteVideoContainer.requestLayout();
    }

    private int calcSplitVideoHeight(int videoWidth, int videoHeight,
                                     int containerWidth, int maxHeight) {
        // Height follows the video's height-to-width ratio, with 1.2941177 used until a size is
        // known. For example, a width of 540 times 1.2941177 is 698.82, which rounds to 699, and
        // maxHeight caps the result.
        float ratio = (videoWidth > 0 && videoHeight > 0) ? (float) videoHeight / videoWidth : 1.2941177f;
        return Math.min(Math.round(containerWidth * ratio), maxHeight);
    }

    private void moveVideoViews(ViewGroup from, ViewGroup to) {
        // The index moves forward only past views that are not SurfaceViews, because removing a
        // child shifts the later ones down one place. Other children stay in the source container.
        for (int i = 0; i < from.getChildCount(); ) {
            View child = from.getChildAt(i);
            if (child instanceof SurfaceView) {
                from.removeViewAt(i);
                to.addView(child);
            } else {
                i++;
            }
        }
    }


    private void setupLocalVideo() {
        // Video and preview are enabled again because startCall uses this after endCall. The
        // canvas uses uid 0, the local stream.
        mRtcEngine.enableVideo();
        mRtcEngine.startPreview();
        ViewGroup container = activeLocalVideoContainer();
        // SurfaceView为大窗口，用RenderMode.HIDDEN,默认连接信号不好时很容易显示半张脸（背景全黑）
        // SurfaceView为小窗口，用RenderMode.FIT

        mLocalView = new SurfaceView(getBaseContext());
        container.addView(mLocalView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    private void setupRemoteVideo(int uid) {
        mRemoteView = new SurfaceView(getBaseContext());
        // Draws the remote surface above other SurfaceViews in the window, so it isn't hidden by
        // the local preview surface.
        mRemoteView.setZOrderMediaOverlay(true);
        activeRemoteVideoContainer().addView(mRemoteView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
    }

    @Override
    public void release() {
        super.release();
        // Detaches the device state callback for the "kb" device so no banner updates reach the
        // activity after release.
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", mOnDeviceStateCallback);
    }

    private void handleKeyDown(int keyCode) {
        // Hides the soft keyboard, then starts recording in FREE_TALK mode with the own language
        // as the only source and mTargetLang as the target. Results come back through
        // mOnTranslateCallback.
        mInputMethodManager.hideSoftInputFromWindow(mBinding.edtInputTrans.getWindowToken(), 0);
        Translator.from(MApp.get())
                .startRecordAndTrans(
                        MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                        new Language[]{mOwnLang},
                        mTargetLang,
                        null,
                        mOnTranslateCallback,
                        SttEngine.Mode.FREE_TALK);
    }

    private void handleKeyUp(int keyCode) {
        // Stops listening first and then stops all translator work. The stop-all error this
        // produces is filtered out of the toasts in mOnTranslateCallback.
        Translator.from(MApp.get())
                .stopListening();

        Translator.from(MApp.get()).stopAll();
    }

    public void startSubscribeRtmMsg() {
        // CallManager already follows its own room, so a subscription is made only for a different
        // room. onDestroy unsubscribes under the same condition.
        if (mRoomNo.equalsIgnoreCase(CallManager.getInstance().getRoomNo())) {
            return;
        }
        SubscribeOptions option = new SubscribeOptions();
        option.setWithMessage(true);
        CallManager.getInstance().subscribe(mRoomNo, null);
    }

    private void refreshReceivingBean(String origin, String translate, boolean isFinal) {
        // Peer captions run from the peer's language to the own one, so the two languages are
        // passed in reverse order and the row is marked left-to-right (received).
        addOrUpdateReceivingBean(mTargetLang, mOwnLang, origin, translate, true, isFinal);
    }

    private void loadDataAndStart() {
        VideoCallActivity.typeFrom = "video";
        loadData();
    }

    /**
     * Clears and refills the list with stored records of the current typeFrom, then scrolls to the
     * newest one. On error the list is left as it was and only the loading view is hidden.
     */
    private void loadData() {
        addDisposable(TransResultBean.load(VideoCallActivity.typeFrom)
                .subscribe(new Consumer<List<TransResultBean>>() {
                    @Override
                    public void accept(List<TransResultBean> list) throws Exception {
                        mData.clear();
                        mBinding.llytLoading.setVisibility(View.GONE);
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        if (mData.size() > 0) {
                            mBinding.rvContent.scrollToPosition(mData.size() - 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        mBinding.llytLoading.setVisibility(View.GONE);
                    }
                }));
    }

    private void packageTiming() {
        //获取剩余通话时长(秒)
        int remainingCallTime = CallManager.getInstance().getRemainingCallTime();
        // The remaining time comes from CallManager in seconds and is turned into milliseconds.
        // The timer ticks once per second, and every tick in the last 120 seconds shows the
        // low-time toast.
        countDownTimer = new CountDownTimer(remainingCallTime * 1000, 1 * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 2 * 60 * 1000L) {
                    SingleToast.show(BaseApp.getContext(), getString(R.string.calls_vt_no_callTime));
                }
            }

            @Override
            public void onFinish() {
                //当时间结束时，挂断电话
                SingleToast.show(BaseApp.getContext(), getString(R.string.home_please_purchase));
                // Ends the call when the paid time is used up. hangUpOperation already cancels
                // this timer, so the cancel that follows has no further effect.
                hangUpOperation();
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }

    /**
     * Holds whichever timer was started, the daily cap or the paid time. hangUpOperation and
     * onDestroy cancel it so onFinish cannot hang up after the call has ended.
     */
    CountDownTimer countDownTimer;

    private final IAudioFrameObserver iAudioFrameObserver = new IAudioFrameObserver() {
        @Override
        public boolean onRecordAudioFrame(String channelId, int type, int samplesPerCall, int bytesPerSample, int channels, int samplesPerSec,
                                          ByteBuffer buffer, long renderTimeMs, int avsyncType) {
            final int bufferSize = buffer.remaining();
            final byte[] temp = readBuffer();
            final byte[] source = new byte[bufferSize];
            buffer.get(source);
            buffer.flip();
            final byte[] mixBuffer = audioAggregate(source, temp);
            buffer.put(mixBuffer, 0, buffer.remaining());
            buffer.flip();
            return true;
        }

        @Override
        public boolean onPlaybackAudioFrame(String channelId, int type, int samplesPerCall, int bytesPerSample, int channels, int samplesPerSec,
                                            ByteBuffer buffer, long renderTimeMs, int avsyncType) {
            return false;
        }

        @Override
        public boolean onPlaybackAudioFrameBeforeMixing(String channelId, int userId, int type, int samplesPerCall, int bytesPerSample, int channels,
                                                        int samplesPerSec, ByteBuffer buffer, long renderTimeMs, int avsyncType, int trackId, long timestampMs) {
            return false;
        }

        @Override
        public boolean onEarMonitoringAudioFrame(int type, int samplesPerCall, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer,
                                                 long renderTimeMs, int avsyncType) {
            return false;

        }

        public boolean onPlaybackAudioFrameBeforeMixing(String channelId, int userId, int type, int samplesPerCall, int bytesPerSample, int channels,
                                                        int samplesPerSec, ByteBuffer buffer, long renderTimeMs, int avsyncType) {
            return false;
        }

        @Override
        public int getObservedAudioFramePosition() {
            return 0;
        }

        @Override
        public AudioParams getRecordAudioParams() {
            return null;
        }

        @Override
        public AudioParams getPlaybackAudioParams() {
            return null;
        }

        @Override
        public AudioParams getMixedAudioParams() {
            return null;
        }

        @Override
        public AudioParams getEarMonitoringAudioParams() {
            return null;
        }

        @Override
        public boolean onMixedAudioFrame(String channelId, int type, int samplesPerCall, int bytesPerSample, int channels, int samplesPerSec,
                                         ByteBuffer buffer, long renderTimeMs, int avsyncType) {
            return false;
        }
    };
    private static final String AUDIO_FILE = "output.raw";
    private static final Integer SAMPLE_RATE = 44100;
    private static final Integer SAMPLE_NUM_OF_CHANNEL = 1;
    private static final Integer SAMPLES = 1024;
    private InputStream inputStream;
    private volatile boolean isWriteBackAudio = false;

    private void openAudioFile() {
        try {
            inputStream = getResources().getAssets().open(AUDIO_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从 assets 中的音频文件读取一帧数据，读到末尾时从头开始
     */
    private byte[] readBuffer() {
        final byte[] buffer = new byte[SAMPLES * SAMPLE_NUM_OF_CHANNEL * 2];
        if (inputStream == null) {
            openAudioFile();
        }
        try {
            if (inputStream.read(buffer) < 0) {
                inputStream.reset();
                return readBuffer();
            } else {
                return buffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return buffer;
        }
    }

    private byte[] audioAggregate(byte[] origin, byte[] audio) {
        final byte[] buff = new byte[audio.length];
        for (int i = 0; i < origin.length; i++) {
            buff[i] = (byte) ((origin[i] / 2L) + audio[i] / 2L);
            if (i == 2) {
                Log.i(TAG, "origin :" + origin[i] + " audio: " + audio[i]);
            }
        }
        return buff;
    }

    private void closeAudioFile() {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer is cancelled first so its onFinish cannot run a second hang-up. Then history is
     * saved, CALL_END is sent if the peer joined or CALL_CANCEL if not, capture is stopped and the
     * activity finishes.
     */
    private void hangUpOperation() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        saveData();
        if (mIsUserJoined) {
            sendChannelEndMsg(mRoomNo, ConfigurationUtil.CALL_END);
        } else {
            sendChannelEndMsg(mRoomNo, ConfigurationUtil.CALL_CANCEL);
        }
        handleKeyUp(DeviceConsts.KeyConsts.keyCodeB());
        finish();
    }

    /**
     * Created on the first final caption in either direction and set back to null by saveData.
     * While it is null there is nothing to save.
     */
    private CallHistoryList callHistoryList = null;
    private List<CallHistoryList.TextBean> textBeanList = new ArrayList<>();
    /**
     * The row currently being built from partial results in each direction. A final result saves
     * it and sets it to null, so the next caption starts a new row.
     */
    private TransResultBean mCurSendingBean = null;
    private TransResultBean mCurReceivingBean = null;

    /**
     * Does nothing unless at least one final caption was collected, so repeated calls save only
     * once. The end time is stamped and the name is built from the date text plus the last six
     * digits of the millisecond time; for example, a time ending in 987654 gives the suffix
     * 987654. The collected texts and the history object are cleared whether or not the save
     * succeeds.
     */
    private void saveData() {
        if (callHistoryList != null) {
            callHistoryList.setTextData(textBeanList);
            final long currentTimeMillis = System.currentTimeMillis();
            callHistoryList.setEndTime(currentTimeMillis);
            String timeStr = String.valueOf(currentTimeMillis);
            timeStr = timeStr.substring(timeStr.length() - 6, timeStr.length());
            final String dateText = DateUtils.longToString(currentTimeMillis);
            callHistoryList.setVoiceName("call_" + dateText + "_" + timeStr);
            callHistoryList.from = "CALL_HISTORY_LIST";
            callHistoryList.setOrigLanguage(mOwnLang.name());
            callHistoryList.setTransLanguage(mTargetLang.name());
            callHistoryList.setCallType("video");
            callHistoryList.setTextBeanString(new Gson().toJson(textBeanList));

            try {
                CallHistoryList.saveAData(callHistoryList);
                textBeanList.clear();
                callHistoryList = null;
            } catch (Exception e) {
                textBeanList.clear();
                callHistoryList = null;
            }
        }
    }

    private long startTime;
    private long mDailyCallStartTime;

    /**
     * Uploads the span from startTime to now with the given type, but only when the "kb" device is
     * logged in. Each upload gets a fresh request id, which is a random UUID with its dashes
     * removed (32 hex characters). The request runs on the io scheduler and its result is only
     * logged.
     */
    private void callUploadLog(int type) {
        final long endTime = System.currentTimeMillis();
        final DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResult == null || !loginResult.isLoginSuccess()) {
            return;
        }
        final String requestId = UUID.randomUUID().toString().replace("-", "");
        addDisposable(DataManager.from(BaseApp.getContext())
                .callUploadLogs(loginResult, requestId, startTime, endTime, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody uploadLogResp) throws Exception {
                        log(uploadLogResp.toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log(throwable.toString());
                    }
                }));
    }

    private void setSelectColor(View view) {
        if (mBinding.ivKeyboardR == view || mBinding.ivRecordR == view) {
            mBinding.ivKeyboardR.setSelected(true);
            mBinding.ivRecordR.setSelected(true);
            mBinding.ivKeyboardL.setSelected(false);
            mBinding.ivRecordL.setSelected(false);
        } else {//B 侧敲
            mBinding.ivKeyboardR.setSelected(false);
            mBinding.ivRecordR.setSelected(false);
            mBinding.ivKeyboardL.setSelected(true);
            mBinding.ivRecordL.setSelected(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the language picker result is handled. A cancelled or empty result leaves both
        // preferences unchanged.
        switch (requestCode) {
            case REQUEST_CODE_LANGUAGE:
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                // The picker's "from" language is stored under the LEFT key and its "to" language
                // under the RIGHT key. initLangPrompt then reloads both fields and labels.
                PolicyManager.from(BaseApp.getContext())
                        .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT,
                                (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));

                PolicyManager.from(BaseApp.getContext())
                        .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT,
                                (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));

                initLangPrompt();
                break;
            default:
                break;
        }
    }

    private void initLangPrompt() {
        // The own language is read from the LEFT key and the target language from the RIGHT key.
        // Labels are placed crosswise: tvLeft shows the peer's (target) language and tvRight shows
        // the own one, which matches the CALL_LANGUAGE handler that also writes tvLeft.
        mOwnLang = PolicyManager.from(BaseApp.getContext())
                .getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT);
        mTargetLang = PolicyManager.from(BaseApp.getContext())
                .getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mOwnLang);

        mBinding.vLangActionBar.mBinding.tvLeft.setText(mTargetLang.resIdDesc);
        mBinding.vLangActionBar.mBinding.tvRight.setText(mOwnLang.resIdDesc);
    }

    private final Translator.OnTranslateCallback mOnTranslateCallback = new Translator.OnTranslateCallback() {
        @Override
        public void onTranslateStatus(EngError err, int step,
                                      SttResult sttRes,
                                      TransResult transRes,
                                      TtsResult ttsRes,
                                      OcrResult ocrRes) {
            // On any engine error, an unfinished sending row is removed from the list and from
            // storage. A toast follows unless the step is a TTS error or the error is the stop-all
            // that handleKeyUp causes.
            if (!EngError.ERR_NONE.equals(err)) {//出现异常的处理
                LogUtils.d(TAG, "onTranslateStatus error: " + err.name());
                if (mCurSendingBean != null && !mCurSendingBean.isValid()) {
                    final int index = mData.indexOf(mCurSendingBean);
                    if (index >= 0) {
                        if (mData.remove(mCurSendingBean)) {
                            mAdapter.notifyItemRemoved(index);
                        }
                    }
                    mCurSendingBean.delete();
                    mCurSendingBean = null;
                }

                if (step != BaseEngine.STEP_TTS_ERROR && !EngError.ERR_STOP_ALL.equals(err)) {
                    SingleToast.showLong(BaseApp.getContext(), err.errorMsgRes);
                }
                return;
            } else if (!EngError.ERR_NONE.equals(err)) {//出现异常的处理
                if (EngError.ERR_RECORD_OPEN.equals(err) ||
                        EngError.ERR_RECORD_CACHE_FILE.equals(err) ||
                        EngError.ERR_RECORD_OTHER.equals(err)
                ) {
                    SingleToast.show(BaseApp.getContext(), err.errorMsgRes);
                } else if (EngError.ERR_STOP_ALL.equals(err)) {
                    if (VoiceRecorder.isRecording()) {
                        mWorkHandler.sendEmptyMessage(BaseEngine.STEP_STT_END);
                    }
                }
                return;
            }

            // STT start and end steps are forwarded to the worker handler. Recognition results
            // update the sending row as partial, and a non-empty translation finalizes it. An
            // empty translation removes the row instead.
            switch (step) {
                case BaseEngine.STEP_STT_START:
                    mWorkHandler.sendEmptyMessage(step);
                    return;
                case BaseEngine.STEP_TRANS_RESULT:
                    // A translation is the only result passed with isFinal set to true. That saves
                    // the row, adds it to the call history and broadcasts it as final.
                    if (!TextUtils.isEmpty(transRes.result)) {
                        addOrUpdateSendingBean(transRes.langOrig, mTargetLang,
                                transRes.orig, transRes.result,
                                false, true);
                    } else if (mCurSendingBean != null) {
                        final int index = mData.indexOf(mCurSendingBean);
                        if (index != -1) {
                            mData.remove(index);
                            mAdapter.notifyItemRemoved(index);
                        }
                        mCurSendingBean = null;
                    }
                    return;
                case BaseEngine.STEP_STT_RESULT:
                    // Partial recognition text is shown with an empty translation. Each update
                    // refreshes the same row until the translation arrives.
                    addOrUpdateSendingBean(sttRes.langOrig, mTargetLang,
                            sttRes.result, "",
                            false, false);
                    return;
                case BaseEngine.STEP_STT_END:
                    mWorkHandler.sendEmptyMessage(step);
                    addOrUpdateSendingBean(sttRes.langOrig, mTargetLang,
                            sttRes.result, "",
                            false, false);
                    return;
                default:
            }
        }
    };

    private AtomicBoolean mIsDeviceKeyEventFinished = new AtomicBoolean(true);
    private int mCurrentDeviceKey = DeviceConsts.KeyConsts.keyCodeA();

    /**
     * Only connection, disconnection and device-not-found change the UI, by hiding or showing the
     * connection banner. Every other event uses the interface's default behaviour.
     */
    private final OnDeviceStateCallback mOnDeviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public void onDeviceFound(String deviceKey, BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceFound(deviceKey, device);
        }

        @Override
        public void onDeviceScanStart(String deviceKey) {
            OnDeviceStateCallback.super.onDeviceScanStart(deviceKey);
        }

        @Override
        public void onDeviceScanError(String deviceKey, ErrBody err) {
            OnDeviceStateCallback.super.onDeviceScanError(deviceKey, err);
        }

        @Override
        public void onDeviceScanStop(String deviceKey) {
            OnDeviceStateCallback.super.onDeviceScanStop(deviceKey);
        }

        @Override
        public void onDeviceConnectStart(String deviceKey, BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceConnectStart(deviceKey, device);
        }

        @Override
        public void onDeviceConnected(String deviceKey, BluetoothDevice device) {
            mBinding.clytConnectState.setVisibility(View.GONE);
        }

        @Override
        public boolean onDeviceConnectFailed(String deviceKey, BluetoothDevice device, ErrBody err) {
            return OnDeviceStateCallback.super.onDeviceConnectFailed(deviceKey, device, err);
        }

        @Override
        public void onDeviceLoginStart(String deviceKey, BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceLoginStart(deviceKey, device);
        }

        @Override
        public void onDeviceLoginResult(String deviceKey, BluetoothDevice device,
                                        LoginResult rst) {
            OnDeviceStateCallback.super.onDeviceLoginResult(deviceKey, device, rst);
        }

        @Override
        public boolean onDeviceLoginFailed(String deviceKey, BluetoothDevice device, ErrBody err) {
            return OnDeviceStateCallback.super.onDeviceLoginFailed(deviceKey, device, err);
        }

        @Override
        public void onDeviceDisConnected(String deviceKey, BluetoothDevice device) {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceLost(BluetoothDevice device) {
            OnDeviceStateCallback.super.onDeviceLost(device);
        }

        @Override
        public void onDeviceNotFound(String deviceKey, ErrBody err) {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onDeviceMessage(String deviceKey, BluetoothDevice device,
                                       UUID serviceUUID, UUID charUUID, byte[] data) {
            return OnDeviceStateCallback.super.onDeviceMessage(deviceKey, device, serviceUUID, charUUID, data);
        }

        @Override
        public String errorCode2String(int code) {
            return OnDeviceStateCallback.super.errorCode2String(code);
        }
    };
    private boolean needRecreat = false;
    private boolean isPlayDrawable = false;
    /**
     * Formats each row's creation time in the default locale, for example 2 digits each for month,
     * day and time fields.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * Rebinds the rows at once and marks the activity for recreation in onRestart. On recreation
     * initView reads FONT_SIZE again.
     */
    @Override
    public void onTextSizeChange() {
        super.onTextSizeChange();
        mAdapter.notifyDataSetChanged();
        needRecreat = true;
    }

    @Override
    public void onClearRecord() {
        super.onClearRecord();
        // Recreating reruns the init hooks, so the list is loaded again from storage after records
        // are cleared.
        recreate();
    }

    /**
     * Runs on the UI thread, so engine callbacks can call it. The remote video is always shown
     * opposite to the tip: when the tip is visible the video is hidden, and when the tip is hidden
     * the video is visible.
     */
    private void setInvitingPartyTipData(int tvTip, int content, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinding.tvTip.setVisibility(tvTip);
                setRemoteVideoVisibility(tvTip == View.VISIBLE ? View.GONE : View.VISIBLE);
                mBinding.rvContent.setVisibility(content);
                mBinding.tvTip.setText(text);
            }
        });
    }

    /**
     * The first message of a peer caption adds a new row, and later ones refresh it in place. When
     * a message is final the text joins the history (flagged as received) and the row is saved and
     * released. For example, partial "hel" inserts a row, and a final "hello" updates that same
     * row and closes it.
     */
    private void addOrUpdateReceivingBean(Language source, Language target,
                                          String rawText, String transTxt,
                                          boolean iLeft2Right, boolean isFinal) {
        if (mAdapter == null) {
            return;
        }
        if (mCurReceivingBean != null) {
            final int index = mData.indexOf(mCurReceivingBean);
            mCurReceivingBean.refresh(source, target, rawText, transTxt, iLeft2Right);
            mAdapter.notifyItemChanged(index);
        } else {
            mCurReceivingBean = new TransResultBean(System.currentTimeMillis(), source, target,
                    rawText, transTxt, iLeft2Right, typeFrom);
            mData.add(mCurReceivingBean);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        if (isFinal) {
            CallHistoryList.TextBean textBean;
            textBean = new CallHistoryList.TextBean(rawText, transTxt, true);
            if (callHistoryList == null) {
                // A history started by a received caption records the target language as original
                // and the source as translated. That keeps the own language first, as a history
                // started by a sent caption does.
                callHistoryList = new CallHistoryList(System.currentTimeMillis(),
                        System.currentTimeMillis(), "call" + "_" + DateUtils.getCurrent(),
                        VideoCallActivity.typeFrom,
                        target.name(),
                        source.name());
            }
            textBeanList.add(textBean);
            mCurReceivingBean.save();
            mCurReceivingBean = null;

        }
        mBinding.rvContent.smoothScrollToPosition(mData.size() - 1);
    }

    private void addOrUpdateSendingBean(Language source, Language target,
                                        String rawText, String transText,
                                        boolean iLeft2Right, boolean isFinal) {
        // Empty or punctuation-only recognition text is dropped before anything is shown or sent,
        // so no blank row appears.
        if (TextUtils.isEmpty(rawText) || Util.isPunctuation(rawText) || mAdapter == null) {
            return;
        }
        if (mCurSendingBean == null) {
            mCurSendingBean = new TransResultBean(System.currentTimeMillis(), source, target,
                    rawText, transText, iLeft2Right, typeFrom);
            mData.add(mCurSendingBean);
            mAdapter.notifyItemInserted(mData.size() - 1);
        } else {
            mCurSendingBean.refresh(source, target, rawText, transText, iLeft2Right);
            final int index = mData.indexOf(mCurSendingBean);
            mAdapter.notifyItemChanged(index);
        }
        if (isFinal) {
            CallHistoryList.TextBean textBean;
            textBean = new CallHistoryList.TextBean(rawText, transText, false);
            if (callHistoryList == null) {
                callHistoryList = new CallHistoryList(System.currentTimeMillis(),
                        System.currentTimeMillis(), "call" + "_" + DateUtils.getCurrent(),
                        VideoCallActivity.typeFrom,
                        source.name(),
                        target.name());
            }
            textBeanList.add(textBean);
            mCurSendingBean.save();
            mCurSendingBean = null;
        }
        // Every update, partial or final, is broadcast to the room. The peer therefore sees the
        // caption grow as it is spoken.
        sendChannelTranslateMsg(mRoomNo, rawText, transText, isFinal);
        mBinding.rvContent.smoothScrollToPosition(mData.size() - 1);
    }

    /**
     * Rows marked left-to-right (received) use the left layout as view type 0, and sent rows use
     * the right layout as type 1. Both layouts are bound through ItemCallTransLeftResultBinding,
     * so they must share the same view ids.
     */
    public class MAdapter extends RecyclerView.Adapter<MViewHolder> {
        MViewHolder holder = null;

        private MAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).isLeft2Right ? 0 : 1;
        }

        public void playItem(boolean isPlay) {
            isPlayDrawable = isPlay;
        }

        @NonNull
        @Override
        public MViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            holder = new MViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    viewType == 0 ? R.layout.item_call_trans_left_result :
                            R.layout.item_call_trans_right_result,
                    parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MViewHolder holder, int position) {
            holder.bindData(position);
            if (position == mData.size() - 1 && isPlayDrawable) {
                oldDrawable = holder.drawable;
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * 在工作线程中处理识别结果与翻译结果的写入
     */
    public class MWorkHandlerCallback implements Handler.Callback {
        /**
         * Runs on mWorkThread and receives the STT step numbers that mOnTranslateCallback posts.
         */
        private MWorkHandlerCallback() {
        }

        private void openStream() {
        }

        /**
         * Accepts a null array and null entries, and catches close failures so that one failing
         * stream doesn't stop the others from closing.
         */
        private void closeClosable(Closeable... closeable) {
            if (null != closeable) {
                for (Closeable c : closeable) {
                    if (null != c) {
                        try {
                            c.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private void writeSttResult(Message msg) {
            if (null != fOutStt && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    fOutStt.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void writeTransResult(Message msg) {
            if (null != fOutTrans && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    fOutTrans.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private FileOutputStream fOutStt;
        private FileOutputStream fOutTrans;

        @Override
        public boolean handleMessage(Message msg) {
            // Dispatches on the message's step number. What 0 closes and clears both streams, STT
            // end closes them without clearing, and result steps write the message text.
            switch (msg.what) {
                case 0:
                    closeClosable(fOutStt, fOutTrans);
                    fOutStt = null;
                    fOutTrans = null;
                    break;
                case BaseEngine.STEP_STT_START:
                    openStream();
                    break;
                case BaseEngine.STEP_STT_RESULT:
                    writeSttResult(msg);
                    break;
                case BaseEngine.STEP_STT_END:
                    closeClosable(fOutStt, fOutTrans);
                    break;
                case BaseEngine.STEP_TRANS_RESULT:
                    writeTransResult(msg);
                    break;
                default:
            }
            return true;
        }
    }

    /**
     * Each row keeps its bean so the long-press menu acts on the record shown. A tap does nothing.
     */
    public class MViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        private final ItemCallTransLeftResultBinding itemBinding;
        private TransResultBean bean;
        private AnimationDrawable drawable = null;

        public MViewHolder(@NonNull View itemView) {
            super(itemView);
            itemBinding = ItemCallTransLeftResultBinding.bind(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bindData(int position) {
            // Caches the bean for the long-press handlers and applies the current fontSize to all
            // three texts on every bind.
            bean = mData.get(position);
            itemBinding.tvOrigin.setText(bean.origText);
            itemBinding.tvTranslate.setText(bean.transText);
            itemBinding.tvDate.setText(sdf.format(new Date(bean.createTime)));
            itemBinding.tvOrigin.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            itemBinding.tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            itemBinding.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            new ItemOptPopup(VideoCallActivity.this)
                    .setOpt1(R.string.calls_common_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is looked up at the moment of deletion, so the removal
                            // animation targets the row's current position. The stored record is
                            // deleted afterwards.
                            final int index = mData.indexOf(bean);
                            mData.remove(bean);
                            mAdapter.notifyItemRemoved(index);
                            bean.delete();
                        }
                    })
                    .setOpt2(R.string.calls_common_clear, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SimpleMsgDialog dlg = new SimpleMsgDialog(VideoCallActivity.this);
                            dlg.setMessage(R.string.calls_common_clear_hint)
                                    .setNegativeButton(R.string.calls_common_cancel, (dialog, which) -> dialog.dismiss())
                                    .setPositiveButton(R.string.calls_common_confirm, (dialog, which) -> dialog.dismiss())
                                    .show();
                        }
                    })
                    .show(itemBinding.ivAvatar, mBinding.rvContent);
            return true;
        }

        /**
         * 播放
         */
        public void playAudio(AnimationDrawable audio, int position) {
            Log.e("playIndex", playIndex + "  " + position);
            if (playIndex == -1) {
                playIndex = position;
            }
            if (oldDrawable == null) {
                audio.start();
            } else if (oldDrawable.isRunning()) {
                stopDrawable(oldDrawable);
                audio.start();
            } else {
                audio.start();
            }
            playIndex = position;
            oldDrawable = audio;
        }
    }

    public int playIndex = -1;

}
