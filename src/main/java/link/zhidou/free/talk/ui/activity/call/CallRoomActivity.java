/*
 * Runs a voice-only translated call screen in which an Agora RTC engine carries the audio and
 * CallManager's RTM channel carries call signals and live transcripts. Setup flows from initView,
 * or afterPermissionGranted when permissions had to be requested, into initEngineAndJoinChannel.
 * That method joins at once when calling into another user's room, or waits for an answer click or
 * a callback message when the room is the user's own. After the peer joins, Translator records and
 * translates local speech; mOnTranslateCallback turns each step into list rows through
 * addOrUpdateSendingBean, while peer messages reach addOrUpdateReceivingBean through
 * mRtmMsgListener. Final lines from both sides collect in textBeanList and callHistoryList until
 * saveData writes them, and a CountDownTimer hangs up when the allowed call time runs out.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.ResponseBody;

import com.google.gson.Gson;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.PresenceEvent;
import io.agora.rtm.PublishOptions;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.SubscribeOptions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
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
import link.zhidou.video.call.databinding.CallsActivityCallRoomBinding;
import link.zhidou.zdlibrary.arrays.ArrayUtil;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.compat.ReceiverCompat;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdwidget.databinding.ZdwidgetActionbarCommonLanguageActionBarBinding;
import link.zhidou.zdwidget.popup.ItemOptPopup;

public  class CallRoomActivity extends BaseCallActivity implements View.OnClickListener  {

    private static final String TAG = CallRoomActivity.class.getSimpleName();

    /**
     * Intent extra keys written by startSelf and read in onCreate; the room number and token are
     * only put when non-empty, so a blank value arrives as null.
     */
    private static final String EXTRA_ROOM_NO = "extra-room-no";

    private static final String EXTRA_RTC_TOKEN = "extra-rtc-token";

    private static final String EXTRA_CREATE_SHARE_LINK = "extra-create-share-link";

    /**
     * Static reference assigned to the activity in initView, after the daily-limit check has
     * passed.
     */
    public static CallRoomActivity instance;

    /**
     * Record category, set to "voice" in initView; it tags every TransResultBean and history
     * record created here and selects which saved rows loadData reads back.
     */
    private static String typeFrom;

    private CallsActivityCallRoomBinding mBinding;

    private RtcEngine mRtcEngine;
    private ChannelMediaOptions channelMediaOptions;
    private SurfaceView mLocalView;
    private SurfaceView mRemoteView;

    /**
     * Channel name for the call; comparing it with CallManager's own room number tells the user's
     * own room (callee or share-link host) apart from another user's room (caller).
     */
    private String mRoomNo;
    private String mRtcToken;
    /**
     * Set true by onUserJoined and false by onUserOffline; back navigation and hangUpOperation use
     * it to choose between an end message and a refuse or cancel message.
     */
    private boolean mIsUserJoined =false;
    //判断是否为创建分享执行的语音通话
    private boolean mCreateShareLink=false;

    /**
     * Local microphone mute state, flipped by onLocalVoiceMuteClicked and reapplied by
     * showButtons.
     */
    private boolean mMuted;
    /**
     * True means speakerphone off: the engine always receives the inverse, !mVideoHorn.
     */
    private boolean mVideoHorn;
    private boolean mCallEnd;

    /**
     * Wall-clock time taken just after the engine is created; callUploadLog reports it as the
     * start of the call interval.
     */
    private long startTime;
    /**
     * Set when the peer joins; onDestroy adds the elapsed time to today's usage and resets it to
     * 0, so 0 means nothing is left to record.
     */
    private long mDailyCallStartTime;

    private MAdapter mAdapter;

    private InputMethodManager mInputMethodManager;

    /**
     * Preference keys for the user's own language (LEFT) and the peer's language (RIGHT);
     * initLangPrompt reads both, and the exchange button and language picker write both.
     */
    private static final String PREF_KEY_VOICE_TRANS_LANG_LEFT =
            "PREF_KEY_VOICE_TRANS_LANG_LEFT";

    private static final String PREF_KEY_VOICE_TRANS_LANG_RIGHT =
            "PREF_KEY_VOICE_TRANS_LANG_RIGHT";

    private static final int REQUEST_CODE_LANGUAGE = 0x0FF1;

    /**
     * Background looper for MWorkHandlerCallback, started in initView and quit in onDestroy; step
     * messages from the translate callback are posted to it.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * 当前的语言翻译列表
     */
    private final List<TransResultBean> mData = new ArrayList<>();

    /**
     * 从左侧开始触发的语音，左侧为自己，右侧为对方
     */
    private boolean mIsLeft = false;

    private boolean isPause = false;

    private boolean mIsSpeaking = false;

    /**
     * 自己的语言为：左侧
     */
    private Language mOwnLang;

    /**
     * 对方的语言为：右侧
     */
    private Language mTargetLang;

    private boolean mIsHeadset = false;

    private boolean mIsOnPlay = false;

    private boolean mIsOnPause = false;

    private boolean mIsPlay = false;
    public int playIndex = -1;

    /**
     * Row text size in sp, loaded in initView from the FONT_SIZE preference with 18 as the
     * default.
     */
    private int fontSize = 18;

    /**
     * 当前正在发送数据的翻译结果Bean
     */
    private TransResultBean mCurSendingBean = null;


    /**
     * 当前正在接收语音翻译结果(对方）的Bean
     */
    private TransResultBean mCurReceivingBean = null;


    private static String lastString;
    /**
     * Shared across instances: the time of the last call isFastDoubleShake accepted.
     */
    private static long lastClickTime;

    /**
     * Animation of the row whose indicator last started; playAudio stops it before starting
     * another, and onBindViewHolder may replace it.
     */
    private AnimationDrawable oldDrawable;

    private boolean isPlayDrawable = false;

    /**
     * Row timestamp format: four-digit year, month and day, then 24-hour time with seconds, in the
     * device locale.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    private AtomicBoolean mIsDeviceKeyEventFinished = new AtomicBoolean(true);

    private int mCurrentDeviceKey = DeviceConsts.KeyConsts.keyCodeA();

    /**
     * Receives CallManager's RTM messages and dispatches on msg.getType(); it is registered in
     * initListener and unregistered in onDestroy.
     */
    private CallManager.RtmMsgListener mRtmMsgListener = new CallManager.RtmMsgListener() {
        @Override
        public void onRtmMsg(String roomId, RtmMsg msg) {
            // Messages for other rooms are ignored; mRoomNo must be non-null at this point.
            if(mRoomNo.equalsIgnoreCase(roomId)){
                if (ConfigurationUtil.CALL_LANGUAGE.equalsIgnoreCase(msg.getType())) {
                    // The peer sends its language code with hyphens while Language names use
                    // underscores, so "xx-YY" becomes "xx_YY" before matching. With no match,
                    // mTargetLang and the label stay unchanged.
                    String languageCode = msg.getLanguageCode().replace("-","_");
                    for (Language lang : PolicyManager.from(MApp.get())
                            .getSupportedVoiceTransLanguages()) {
                        if (languageCode.equals(lang.name())) {
                            // tvLeft shows the peer's language (see initLangPrompt), so the peer's
                            // announcement updates that label.
                            mBinding.vLangActionBar.mBinding.tvLeft.setText(getString(lang.resIdDesc));
                            mTargetLang = lang;
                        }
                    }
                }else if (ConfigurationUtil.CALL_NORMAL.equalsIgnoreCase(msg.getType())){
                    // Peer transcript, partial or final, rendered into the peer's current row.
                    refreshReceivingBean(msg.getText(),msg.getTranslate(),msg.isFinal());
                }else if (ConfigurationUtil.CALL_END.equals(msg.getType())){
                    showToast(getString(R.string.calls_vt_peerHangup));
                }else if (ConfigurationUtil.CALL_CANCEL.equals(msg.getType())){
                    showToast(getString(R.string.calls_vt_peerCancel));
                    finish();
                }else if (ConfigurationUtil.CALL_REFUSE.equals(msg.getType())){
                    showToast(getString(R.string.calls_vt_he_refuse));
                    finish();
                }else if (ConfigurationUtil.CALL_ACCEPT.equals(msg.getType())){
                    mBinding.tvTip.setVisibility(View.GONE);
                    mBinding.rvContent.setVisibility(View.VISIBLE);
                    // Peer accepted: reveal the transcript list and start recording so local
                    // speech is translated straight away.
                    handleKeyDown(DeviceConsts.KeyConsts.keyCodeB());
                }else if (ConfigurationUtil.CALL_CALLBACK.equalsIgnoreCase(msg.getType())
                        && CallRoomActivity.this.mCreateShareLink){
                    // Handled only in share-link mode: the host has been waiting in its own room
                    // and now joins as broadcaster, using fresh options, then starts the call
                    // timer. The null check covers a failed engine creation.
                    if (mRtcEngine!=null){
                        ChannelMediaOptions options = new ChannelMediaOptions();
                        options.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
                        options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
                        mRtcEngine.joinChannelWithUserAccount(CallRoomActivity.this.mRtcToken, CallRoomActivity.this.mRoomNo, CallManager.getInstance().getUserId(), options);
                    }

                    mBinding.chronometer.setVisibility(View.VISIBLE);
                    mBinding.chronometer.setBase(SystemClock.elapsedRealtime());
                    mBinding.chronometer.start();
                }
            }
        }

        @Override
        public void onMessageEvent(MessageEvent event){

        }

        @Override
        public void onPresenceEvent(PresenceEvent event){

        }
    };

    /**
     * Agora engine callbacks. Those that touch views move to the main thread with runOnUiThread;
     * the others only call super or log.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            log(TAG + " , onAudioVolumeIndication, 人数：" + speakers.length);
        }

        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
        }

        @Override
        public void onError(int err) {
            super.onError(err);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            CallRoomActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("onRemoteVideoStateChanged, reason: " + reason);
                }
            });
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            log("onRequestToken");
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);

        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Peer joined: hide the waiting tip, show the list, restart the chronometer from now,
            // announce the local language and start recording. Then start one countdown: the
            // daily-limit timer on devices DailyCallLimitManager flags, otherwise the
            // remaining-time timer.
            CallRoomActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log( "onUserJoined");
                    mIsUserJoined = true;
                    //侧连接成功，把tipView灰条取消掉
                    setInvitingPartyTipData(View.GONE, View.VISIBLE,getString(R.string.calls_vt_waiting_join));
                     mBinding.chronometer.setVisibility(View.VISIBLE);
                    mBinding.chronometer.setBase(SystemClock.elapsedRealtime());
                    mBinding.chronometer.start();

                    sendChannelMsg(mRoomNo); //马上报一下当前语言
                    handleKeyDown(DeviceConsts.KeyConsts.keyCodeB());

                    // Start of the span that onDestroy adds to today's usage.
                    mDailyCallStartTime = System.currentTimeMillis();
                    if (DailyCallLimitManager.isLyDevice()) {
                        startDailyLimitTiming();
                    } else {
                        packageTiming();
                    }
                }
            });

        }

        @Override
        public void onUserOffline(final int uid,final int reason) {
            // Peer left: write the transcript and report the call interval before onRemoteUserLeft
            // finishes the screen.
            CallRoomActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("onUserOffline");
                    mIsUserJoined = false;
                    saveData();
                    callUploadLog();
                    onRemoteUserLeft();
                }
            });
        }
    };

    /**
     * Shows the connection banner while the "kb" device is disconnected or not found, and hides it
     * on connect.
     */
    private final OnDeviceStateCallback mOnDeviceStateCallback = new OnDeviceStateCallback() {
        @Override
        public void onDeviceConnected(String key, BluetoothDevice device) {
            mBinding.clytConnectState.setVisibility(View.GONE);
        }

        @Override
        public void onDeviceDisConnected(String key, BluetoothDevice device) {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceNotFound(String key, ErrBody errBody) {
            mBinding.clytConnectState.setVisibility(View.VISIBLE);
        }
    };

    private boolean isUserEnd = false;
    /**
     * Created lazily by the first final line from either side and nulled by saveData, so null
     * means there is nothing to save.
     */
    private CallHistoryList callHistoryList = null;
    /**
     * Final transcript lines in arrival order; each TextBean's flag is true for a peer line and
     * false for a local line.
     */
    private List<CallHistoryList.TextBean> textBeanList = new ArrayList<>();

    /**
     * Writes the pending call record with its end time, generated name, languages, and the lines
     * both as a list and as JSON; it does nothing when no final line arrived since the last save.
     */
    private void saveData(){
        if(callHistoryList!=null){
            callHistoryList.setTextData(textBeanList);
            long endTime = System.currentTimeMillis();
            callHistoryList.setEndTime(endTime);
            String endTimeS = String.valueOf(endTime);
            // The last six digits of the millisecond end time follow the date text: an endTime
            // ending in 987654 yields "call_" + longToString(endTime) + "_987654".
            String timeStr=endTimeS.substring(endTimeS.length()-6,endTimeS.length());

            String dateCurrent = DateUtils.longToString(endTime);
            String name = "call_"+dateCurrent+"_"+timeStr;
            callHistoryList.setVoiceName(name);
            callHistoryList.from = "CALL_HISTORY_LIST";

            // Languages come from the current prompts at save time and replace those passed when
            // the record was created; both must be non-null.
            callHistoryList.setOrigLanguage(mOwnLang.name());
            callHistoryList.setTransLanguage(mTargetLang.name());
            callHistoryList.setCallType("voice");
            callHistoryList.setTextBeanString(new Gson().toJson(textBeanList));

            // The list and record are cleared whether or not saveAData throws, so a failed save
            // drops the transcript rather than keeping it for another attempt.
            try {
                CallHistoryList.saveAData(callHistoryList);
                textBeanList.clear();
                callHistoryList =null;
            }catch (Exception e){
                textBeanList.clear();
                callHistoryList =null;
            }
        }
    }

    /**
     * Reports the call interval, from startTime to now, only when the "kb" device login succeeded;
     * the response and any error are only logged.
     */
    private void callUploadLog(){
        long endTimestamp = System.currentTimeMillis();
        DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResult != null && loginResult.isLoginSuccess()) {
            // A random UUID with the dashes removed, giving 32 hex characters as the upload id.
            String uaid = UUID.randomUUID().toString().replace("-", "");
           addDisposable(DataManager.from(BaseApp.getContext())
                    .callUploadLogs(loginResult, uaid,startTime,endTimestamp, 3)//现在默认是3
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<ResponseBody>() {
                                @Override
                                public void accept(ResponseBody result) throws Exception {
                                    log(result.toString());
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) throws Exception {
                                    //上传日志失败
                                    log(e.toString());
                                }
                            }));
        }

    }
    /**
     * Launches the call screen; the share-link flag is always put, so onCreate reads false only
     * when the caller passes false.
     */
    public static void startSelf(Context ctx, String roomNo, String rtcToken, boolean createShareLink) {
        Intent intent = new Intent(ctx, CallRoomActivity.class);
        if (!TextUtils.isEmpty(roomNo)) {
            intent.putExtra(EXTRA_ROOM_NO, roomNo);
        }

        if (!TextUtils.isEmpty(rtcToken)) {
            intent.putExtra(EXTRA_RTC_TOKEN, rtcToken);
        }

        intent.putExtra(EXTRA_CREATE_SHARE_LINK, createShareLink);

        ctx.startActivity(intent);
    }

    /**
     * Requests a share record for the current language pair and opens the system share chooser
     * with a text/plain link; without a successful "kb" login it only shows a toast.
     */
    private void toShare() {

        DeviceLoginResp loginResult = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResult != null && loginResult.isLoginSuccess()) {
            addDisposable(DataManager.from(BaseApp.getContext())
                    .share(loginResult, false, mOwnLang.toString(), mTargetLang.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ShareBean>() {
                        @Override
                        public void accept(ShareBean shareBean) throws Exception {
                            log(shareBean.toString());
                            // The link is plain concatenation: ROOM_ID, the returned room number,
                            // DOMAIN_NAME, then the returned q value.
                            String shareUrl = ConfigurationUtil.ROOM_ID + shareBean.getRoomNo() + ConfigurationUtil.DOMAIN_NAME + shareBean.getQ();
                            log("音频通话链接：" + shareUrl);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                            startActivity(Intent.createChooser(shareIntent, "分享"));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            log(e.toString());
                            SingleToast.show(BaseApp.getContext(), getString(R.string.calls_sharing_failed));
                        }
                    }));
        } else {
            SingleToast.show(this, R.string.common_device_not_logged_in);
        }
    }

    /**
     * Keeps one open row for the peer's current utterance: partial updates refresh it in place,
     * and a final update adds a history line, saves the row and closes it.
     */
    private void addOrUpdateReceivingBean(Language source, Language target,
                                          String orig, String trans, boolean isOrigText, boolean isFinal ) {
        if (mCurReceivingBean != null) {
            // The index is found before refresh; the bean has been in mData since it was first
            // created.
            final int index = mData.indexOf(mCurReceivingBean);
            mCurReceivingBean.refresh(source, target, orig, trans, isOrigText);
            mAdapter.notifyItemChanged(index);
        } else {
            mCurReceivingBean = new TransResultBean(System.currentTimeMillis(),
                    source, target, orig, trans, isOrigText, typeFrom);
            mData.add(mCurReceivingBean);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }

        log("addOrUpdateReceivingBean--isFinal:"+isFinal);

        if(isFinal){

            CallHistoryList.TextBean tb = new CallHistoryList.TextBean(orig,trans,true);
            if(callHistoryList == null){
                // Languages are passed target first; for received lines the target is the user's
                // own language, so the record lists own then peer, matching
                // addOrUpdateSendingBean.
                callHistoryList = new CallHistoryList(System.currentTimeMillis(),
                        System.currentTimeMillis(),"call_"+DateUtils.getCurrent()
                        ,typeFrom,target.name(),source.name());
            }
            textBeanList.add(tb);

            // Persist the finished row and clear the slot so the peer's next utterance starts a
            // new row.
            mCurReceivingBean.save();
            mCurReceivingBean = null;
        }

        mBinding.rvContent.smoothScrollToPosition(mData.size() - 1);
    }

    /**
     * Same open-row scheme for the local speaker, except that every update is also published to
     * the channel.
     */
    private void addOrUpdateSendingBean(Language source, Language target,
                                        String orig, String trans, boolean isOrigText,boolean isFinal ) {

        // Empty or punctuation-only recognition is dropped before any row is made or message sent;
        // an STT partial of just "," changes nothing.
        if(TextUtils.isEmpty(orig) || Util.isPunctuation(orig)){
            return;
        }

        if (mCurSendingBean == null) {
            mCurSendingBean = new TransResultBean(System.currentTimeMillis(),
                    source, target, orig, trans, isOrigText, typeFrom);
            mData.add(mCurSendingBean);
            mAdapter.notifyItemInserted(mData.size() - 1);
        } else {
            mCurSendingBean.refresh(source, target, orig, trans, isOrigText);
            final int index = mData.indexOf(mCurSendingBean);
            mAdapter.notifyItemChanged(index);
        }

        log("addOrUpdateSendingBean--isFinal:"+isFinal);
        if(isFinal){
            CallHistoryList.TextBean tb = new CallHistoryList.TextBean(orig,trans,false);
            if(callHistoryList == null ){
                callHistoryList = new CallHistoryList(System.currentTimeMillis(),
                        System.currentTimeMillis(),
                        "call_"+DateUtils.getCurrent(),typeFrom,source.name(),target.name());
            }
            textBeanList.add(tb);

            mCurSendingBean.save();
            mCurSendingBean = null;
        }

        // Published on every update, partial or final, with its isFinal flag, so the peer can show
        // text while it is still being spoken.
        sendChannelTranslateMsg(mRoomNo,orig,trans,isFinal); //发送到设备, trans 有可能为空
        mBinding.rvContent.smoothScrollToPosition(mData.size() - 1);
    }



    /**
     * Peer text is treated as source in the peer language translated into the user's own, and
     * isOrigText is passed true, unlike local rows.
     */
    private void refreshReceivingBean(  String orig, String trans, boolean isFinal) {
        addOrUpdateReceivingBean(mTargetLang, mOwnLang, orig, trans, true, isFinal);
    }


    /**
     * Adds a finished row directly: it is saved immediately, inserted and scrolled to, and then
     * the whole list is rebound.
     */
    private void addTransResultTest(Language source, Language target,
                                    String orig, String trans, boolean isOrigText) {
        final TransResultBean bean = new TransResultBean(System.currentTimeMillis(),
                source, target, orig, trans, isOrigText, typeFrom);
        log("addTransResult " + bean);
        bean.save();
        mData.add(bean);
        mAdapter.notifyItemInserted(mData.size() - 1);
        mBinding.rvContent.smoothScrollToPosition(mData.size() - 1);

        mAdapter.notifyDataSetChanged();
    }
    /**
     * Translator results for local speech. Step codes drive the row: STT partials and the STT end
     * update source text, and the translation result completes the row.
     */
    private final Translator.OnTranslateCallback mOnTranslateCallback =
            new Translator.OnTranslateCallback() {
                @Override
                public void onTranslateStatus(final EngError err, int step,
                                              SttResult sttResult,
                                              TransResult transResult, TtsResult ttsResult,
                                              OcrResult ocr) {
                    // On any error, the callback ends with this block, so the later step
                    // handling runs only for ERR_NONE.
                    if (!EngError.ERR_NONE.equals(err)) {
                        log("onTranslateStatus error: " + err.name());

                        // A half-built local row that never became valid is removed from the list
                        // and from storage, so a failed recognition leaves no empty bubble.
                        if (mCurSendingBean != null && !mCurSendingBean.isValid()) {
                            final int index = mData.indexOf(mCurSendingBean);
                            if (index >= 0 && mData.remove(mCurSendingBean)) {
                                mAdapter.notifyItemRemoved(index);
                            }

                            mCurSendingBean.delete();
                            mCurSendingBean = null;
                        }

                        // No toast for step 30040 or for ERR_STOP_ALL. All other errors show
                        // their message resource.
                        if (step != BaseEngine.STEP_TTS_ERROR
                                && !EngError.ERR_STOP_ALL.equals(err)) {
                            SingleToast.showLong(BaseApp.getContext(), err.errorMsgRes);
                        }
                        return;
                    }

                    if (err != EngError.ERR_NONE) {
                        if (EngError.ERR_RECORD_OPEN.equals(err)
                                || EngError.ERR_RECORD_CACHE_FILE.equals(err)
                                || EngError.ERR_RECORD_OTHER.equals(err)) {
                            SingleToast.show(BaseApp.getContext(), err.errorMsgRes);
                        } else if (EngError.ERR_STOP_ALL.equals(err)) {
                            if (VoiceRecorder.isRecording()) {
                                mWorkHandler.sendEmptyMessage(BaseEngine.STEP_STT_END);
                            }
                        }
                    } else {
                        // Step codes are forwarded unchanged as Message.what. MWorkHandlerCallback
                        // switches on the same numbers, so the two must stay in step.
                        if (step == BaseEngine.STEP_STT_START) {
                            mWorkHandler.sendEmptyMessage(step);
                        }
                    }

                    // A non-empty translation completes the local row: isFinal true saves it, adds
                    // a history line and publishes it. An empty translation removes the open row
                    // from the list without saving it.
                    if (step == BaseEngine.STEP_TRANS_RESULT) {
                        if (!TextUtils.isEmpty(transResult.result)) {
                            addOrUpdateSendingBean(transResult.langOrig, mTargetLang,
                                    transResult.orig, transResult.result, false, true);
                        } else {
                            if (mCurSendingBean != null) {
                                final int index = mData.indexOf(mCurSendingBean);
                                if (index != -1) {
                                    mData.remove(index);
                                    mAdapter.notifyItemRemoved(index);
                                }
                                mCurSendingBean = null;
                            }
                        }
                    } else if (step == BaseEngine.STEP_STT_RESULT) {
                        addOrUpdateSendingBean(sttResult.langOrig, mTargetLang,
                                sttResult.result, "", false, false);
                    } else if (step == BaseEngine.STEP_STT_END) {
                        mWorkHandler.sendEmptyMessage(step);

                        addOrUpdateSendingBean(sttResult.langOrig, mTargetLang,
                                sttResult.result, "", false,false);
                    }
                }
            };

    /**
     * Creates the audio engine and chooses the join path from the room owner: callers join
     * immediately, share-link hosts wait for a callback message, and callees wait for the answer
     * button.
     */
    private void initEngineAndJoinChannel() {
        // In share-link mode the share request is sent first and completes asynchronously while
        // the engine starts.
        if(mCreateShareLink){
            toShare();
        }

        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = getBaseContext();
        config.mAppId = CallManager.getInstance().getAppId();
        config.mEventHandler = mRtcEventHandler;

        // If creation throws, the screen closes and nothing below runs; mRtcEngine stays null,
        // which the mute and speaker handlers check.
        try {
            mRtcEngine = RtcEngine.create(config);
        } catch (Exception e) {
            finish();
            return;
        }

        mRtcEngine.adjustPlaybackSignalVolume(50);

        // Audio only: video stays disabled because setupVideoConfig is not called.
        mRtcEngine.disableVideo();
        startTime = System.currentTimeMillis();
        channelMediaOptions = new ChannelMediaOptions();
        channelMediaOptions.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
        channelMediaOptions.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
        // True when mRoomNo is the user's own room, meaning someone else called in or this user
        // made a share link.
        boolean isCallSelf = mRoomNo.equalsIgnoreCase(CallManager.getInstance().getRoomNo());
        if(!isCallSelf){
            //发起方，加入自己的频道
            sendChannelCallbackMsg(mRoomNo,false);
            mRtcEngine.joinChannelWithUserAccount(mRtcToken, mRoomNo, CallManager.getInstance().getUserId(), channelMediaOptions);
        }else{
            if(mCreateShareLink){
                //发起方，加入自己的频道,还未连接成功，不能封闭， 需要等待呼叫方点击拨打语言
                setInvitingPartyTipData(View.VISIBLE, View.GONE,getString(R.string.calls_vt_waiting_join));
            }else{
                //被呼叫方，加入自己的频道,还未连接成功，不能关闭，tv_tip显示等待点击拨打通话
                setInvitingPartyTipData(View.VISIBLE, View.GONE,getString(R.string.calls_vt_be_invited));

                mBinding.rvContent.setVisibility(View.GONE);

                mBinding.clVoiceCall.setVisibility(View.GONE);
                mBinding.remoteVideoViewContainer.setVisibility(View.GONE);

                mBinding.tvTip.setVisibility(View.VISIBLE);
                mBinding.clVideoCallInvite.setVisibility(View.VISIBLE);
            }
        }

        // mIsUserJoined is only set by onUserJoined, so the timer starts here only if that
        // callback has already run; otherwise onUserJoined starts it.
        if (!isCallSelf&&mIsUserJoined){
            mBinding.chronometer.setVisibility(View.VISIBLE);
            mBinding.chronometer.setBase(SystemClock.elapsedRealtime());
            mBinding.chronometer.start();
        }

        // Subscribe to the room before announcing the local language on it.
        startSubscribeRtmMsg();
        sendChannelMsg(mRoomNo); //马上报一下当前语言

    }

    /**
     * Subscribes to RTM messages for mRoomNo only when it is another user's room; onDestroy
     * unsubscribes under the same check, so the two conditions must stay the same.
     */
    public void startSubscribeRtmMsg(){
        if (mRoomNo.equalsIgnoreCase(CallManager.getInstance().getRoomNo())){
            return;
        }

        SubscribeOptions subscribeOptions = new SubscribeOptions();
        subscribeOptions.setWithMessage(true);
        CallManager.getInstance().subscribe(mRoomNo, null);

    }

    /**
     * 向频道发布一条固定的测试消息，发送成功后开始录音翻译
     */
    private void sendChannelMsg() {
        // Recording starts only in the success callback; on failure only a log line is written and
        // nothing is recorded.
        PublishOptions options = new PublishOptions();
        options.setCustomType("");
        CallManager.getInstance().getRtmClient().publish(mRoomNo, "我是消息内容", options,
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        String text = "Message sent to channel " + mRoomNo + " : " + "我是消息内容" + "\n";
                        log(text);
                        Translator.from(MApp.get()).startRecordAndTrans(
                                MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                                new Language[]{mOwnLang}, mTargetLang, null,
                                mOnTranslateCallback, SttEngine.Mode.FREE_TALK);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        String text = "Message fails to send to channel " + mRoomNo + " Error: " + errorInfo + "\n";
                        log(text);
                    }
                });
    }

    @Override
    public void afterPermissionGranted(String... permissions) {
        super.afterPermissionGranted(permissions);
        initEngineAndJoinChannel();
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        // Refused in initView (daily cap): nothing was set up to load the records into.
        if (isFinishing()) {
            return;
        }
        loadDataAndStart();
    }

    @Override
    public void onClick(View v) {
        // The banner opens Bluetooth settings only when the Bluetooth permissions are already
        // granted; a click on it never reaches the other branches.
        if(v == mBinding.clytConnectState){
            if(checkAndRequestPermissions(IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION)){
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);

            }
            return;
        }
        CallsActivityCallRoomBinding thisBinding = this.mBinding;
        ZdwidgetActionbarCommonLanguageActionBarBinding binding = thisBinding.vLangActionBar.mBinding;
        // Back before the peer joined sends a refuse message and closes; after joining it runs the
        // full hangup.
        if (v == binding.ivBack) {
            if(!mIsUserJoined){
                sendChannelEndMsg(mRoomNo,ConfigurationUtil.CALL_REFUSE);
                finish();
            }else{
                hangUpOperation();
            }
        } else if (v == binding.ivSettings) {
        } else if (v == binding.tvLeft) {
            // v is the left label here, so keyCode is keyCodeB. handleKeyUp stops listening and
            // all translation whatever key it is given, so recording stops before the picker
            // opens.
            int keyCode = v == thisBinding.ivRecordL
                    ? DeviceConsts.KeyConsts.keyCodeA()
                    : DeviceConsts.KeyConsts.keyCodeB();

            handleKeyUp(keyCode);

            ArrayList<Language> langTo = PolicyManager.from(BaseApp.getContext())
                    .getSupportedVoiceTransLanguages();

            // tvLeft passes 0 and tvRight passes 1 as the picker's third argument; both offer the
            // same supported voice-translation list for source and target.
            LanguageSelectActivity.startForResult(this,
                    REQUEST_CODE_LANGUAGE, 0, mOwnLang, mTargetLang,
                    langTo, langTo);
        } else if (v == binding.tvRight) {
            int keyCode = v == thisBinding.ivRecordL
                    ? DeviceConsts.KeyConsts.keyCodeA()
                    : DeviceConsts.KeyConsts.keyCodeB();

            handleKeyUp(keyCode);

            ArrayList<Language> langTo = PolicyManager.from(BaseApp.getContext())
                    .getSupportedVoiceTransLanguages();

            LanguageSelectActivity.startForResult(this,
                    REQUEST_CODE_LANGUAGE, 1, mOwnLang, mTargetLang,
                    langTo, langTo);
        } else if (v == binding.ivExchange) {
            // Swaps by writing each current language under the other key, then reloads the fields
            // and labels from the preferences.
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT, mTargetLang);
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mOwnLang);
            initLangPrompt();
        }else if (mBinding.imCancelL==v){
            //取消拨打,不用走设备
            sendChannelEndMsg(CallManager.getInstance().getRoomNo(), ConfigurationUtil.CALL_REFUSE);
            finish();
        }else if (mBinding.imAnswerR==v){
            //被呼叫方点击接听
            mBinding.rvContent.setVisibility(View.VISIBLE);

            this.mBinding.tvTip.setVisibility(View.GONE);

            this.mBinding.clVoiceCall.setVisibility(View.VISIBLE);
            this.mBinding.clVideoCallInvite.setVisibility(View.GONE);

            mRtcEngine.joinChannelWithUserAccount(mRtcToken, mRoomNo, CallManager.getInstance().getUserId(), channelMediaOptions);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so they are set before the base class's setup runs
        // inside it. mRoomNo is dereferenced later without null checks, so callers must pass a
        // room number.
        mRoomNo = getIntent().getStringExtra(EXTRA_ROOM_NO);
        mRtcToken = getIntent().getStringExtra(EXTRA_RTC_TOKEN);
        mCreateShareLink = getIntent().getBooleanExtra(EXTRA_CREATE_SHARE_LINK, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key uses the same rule as the toolbar back button and consumes the event; other
        // keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!mIsUserJoined){
                sendChannelEndMsg(mRoomNo,ConfigurationUtil.CALL_REFUSE);
                finish();
            }else{
                hangUpOperation();
            }
        }else{
            return   super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LANGUAGE
                && resultCode == RESULT_OK && data != null) {
            // The picker's from language becomes the own (LEFT) language and its to language the
            // peer's (RIGHT).
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT,
                            (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE"));
            PolicyManager.from(BaseApp.getContext())
                    .setCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT,
                            (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE"));

            initLangPrompt();
        }
    }

    @Override
    public void onClearRecord() {
        super.onClearRecord();
        // Recreated so loadData runs again over the cleared records.
        recreate();
    }

    @Override
    public View getContentView() {
        // Inflates the binding that every later setup method uses, so it must run before
        // initListener and initView.
        coloredStatus(getResources().getColor(R.color.black), false);
        this.mBinding = CallsActivityCallRoomBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    public void initListener() {
        // The RTM listener and the device callback registered here are released in onDestroy and
        // release respectively.
        CallManager.getInstance().registerMsgListener(mRtmMsgListener);
        MApp.getDeviceDelegate().registerDeviceStateCallback(
                "kb", mOnDeviceStateCallback);
        mInputMethodManager = (InputMethodManager) BaseApp.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mBinding.clytConnectState.setVisibility(View.GONE);

        mBinding. imCancelL.setOnClickListener(this);
        mBinding.imAnswerR.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // On flagged devices that have used up today's allowance, the screen shows a toast and
        // closes before any setup; initData then skips loading.
        if (DailyCallLimitManager.isLyDevice() && DailyCallLimitManager.isExceededToday()) {
            SingleToast.show(BaseApp.getContext(), "8888");
            finish();
            return;
        }
        instance = this;
        typeFrom = "voice";

        // Registers the base receiver for the clear-records broadcast, which leads to
        // onClearRecord.
        ReceiverCompat.registerReceiver(this,
                textSizeChangeReceiver, "link.zhidou.appdata.ACTION_CLEAR_RECORDS");

        initLangPrompt();

        // The work thread starts before any translation can run, because the translate callback
        // posts to mWorkHandler.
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

        mBinding.clytConnectState.setOnClickListener(this);

        mBinding.vVoice.setVisibility(View.GONE);

        // The right-hand record and keyboard icons start selected.
        mBinding.ivKeyboardR.setSelected(true);
        mBinding.ivRecordR.setSelected(true);

        fontSize = SPUtils.getInt(this,
                "FONT_SIZE", 18);

        mBinding.remoteVideoViewContainer.setVisibility(View.GONE);
        mBinding.localVideoViewContainer.setVisibility(View.GONE);
        mBinding.clVoiceCall.setVisibility(View.VISIBLE);

        // Starts the engine at once only if Bluetooth and record permissions are already granted;
        // otherwise afterPermissionGranted starts it, or a denial closes the screen.
        if(checkAndRequestPermissions(ArrayUtil.combineList(new String[][]{
                IPermission.PERMISSION_BLUETOOTH_CONTROL_AND_NOTIFICATION,
                IPermission.PERMISSION_RECORD}))){
            initEngineAndJoinChannel();
        }
    }

    /**
     * Posts to the UI thread and toggles the tip with the invite panel, and the list with the call
     * panel, as two pairs.
     */
    private void setTipData(int tvTipState,int rvContentState,String hint){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinding.tvTip.setVisibility(tvTipState);
                mBinding.rvContent.setVisibility(rvContentState);

                mBinding.clVideoCallInvite.setVisibility(tvTipState);
                mBinding.clVoiceCall.setVisibility(rvContentState);

                mBinding.tvTip.setText(hint);
            }
        });
    }
    /**
     * Like setTipData but touches only the tip and the list; when already on the UI thread,
     * runOnUiThread runs the change immediately.
     */
    private void setInvitingPartyTipData(int tvTipState,int rvContentState,String hint){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinding.tvTip.setVisibility(tvTipState);
                mBinding.rvContent.setVisibility(rvContentState);
                mBinding.tvTip.setText(hint);
            }
        });
    }
    private void loadDataAndStart() {
        loadData();
    }

    TransResultBean refreshBean = null;
    /**
     * Shows the spinner, then replaces mData with the saved rows of this category and scrolls to
     * the last one; on error it only hides the spinner.
     */
    private void loadData() {
        mBinding.llytLoading.setVisibility(View.VISIBLE);
        addDisposable(TransResultBean.load(typeFrom)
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
                    public void accept(Throwable th) throws Exception {
                        mBinding.llytLoading.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Reloads both languages from preferences and rebinds the action bar; the peer is read with
     * mOwnLang as the second argument, so the own language must load first.
     */
    private void initLangPrompt() {
        mOwnLang = PolicyManager.from(BaseApp.getContext())
                .getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_LEFT);
        mTargetLang = PolicyManager.from(BaseApp.getContext())
                .getCustomLanguage(PREF_KEY_VOICE_TRANS_LANG_RIGHT, mOwnLang);

        // Labels are crossed: tvLeft shows the peer's language and tvRight the user's own.
        mBinding.vLangActionBar.mBinding.tvLeft.setText(mTargetLang.resIdDesc);
        mBinding.vLangActionBar.mBinding.tvRight.setText(mOwnLang.resIdDesc);
        mBinding.vLangActionBar.mBinding.ivSettings.setVisibility(View.INVISIBLE);

        mBinding.vLangActionBar.mBinding.ivBack.setOnClickListener(this);
        mBinding.vLangActionBar.mBinding.tvLeft.setOnClickListener(this);
        mBinding.vLangActionBar.mBinding.tvRight.setOnClickListener(this);
        mBinding.vLangActionBar.mBinding.ivExchange.setOnClickListener(this);
    }

    /**
     * Returns false for calls within 3000 ms of the last accepted one and true otherwise,
     * recording the time only when it accepts.
     */
    public static boolean isFastDoubleShake() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Worked case: accepted at t, a call at t+1000 gives false and leaves lastClickTime at t,
        // so a call at t+3000 gives true. A zero or negative gap also gives true.
        if (0 < timeD && timeD < 3000) {
            return false;
        }
        lastClickTime = time;
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 统计使用时长结束，并保存
        if (mDailyCallStartTime > 0) {
            // A peer who joined 90,000 ms before destruction adds 90,000 ms to today's usage; the
            // reset stops it being added twice.
            long usedMs = System.currentTimeMillis() - mDailyCallStartTime;
            DailyCallLimitManager.addTodayUsedMs(usedMs);
            mDailyCallStartTime = 0;
        }
        // 注销监听，销毁引擎
        CallManager.getInstance().unregisterMsgListener(mRtmMsgListener);
        mBinding.chronometer.stop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mWorkThread != null) {
            mWorkThread.quitSafely();
        }
        log("onDestroy");
        // Mirrors startSubscribeRtmMsg: only another user's room was subscribed, so only that room
        // is unsubscribed.
        if (! mRoomNo.equalsIgnoreCase(CallManager.getInstance().getRoomNo())){

            CallManager.getInstance().unSubscribe(mRoomNo);
        }

        // Static teardown of the engine made in initEngineAndJoinChannel, then the field is
        // cleared.
        RtcEngine.destroy();
        mRtcEngine = null;
    }

    /**
     * Switches the engine to video at 640x360, 15 fps, fixed portrait, with default audio profile
     * and scenario.
     */
    private void setupVideoConfig() {
        mRtcEngine.enableVideo();

        // Set video encoding configuration according to the communication scenario.
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        mRtcEngine.setVideoEncoderConfiguration(configuration);
        mRtcEngine.setAudioProfile(Constants.AudioProfile.DEFAULT.ordinal(), Constants.AudioScenario.DEFAULT.ordinal());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on pause and never reset to false in this class.
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the "kb" device is not logged in on return, the banner shows, the transcript is
        // saved, the call is reported and recording stops, but the call itself stays connected.
        if(MApp.getDeviceDelegate().isLoggedInSuccess("kb")){
            mBinding.clytConnectState.setVisibility(View.GONE);
        }else {

            mBinding.clytConnectState.setVisibility(View.VISIBLE);
            saveData();
            callUploadLog();
            isUserEnd = true;

            handleKeyUp(DeviceConsts.KeyConsts.keyCodeB());
        }
    }

    @Override
    public void onPermissionDenied(List result, String... permissions) {
        super.onPermissionDenied(result, permissions);
        finish();
    }

    @Override
    public void onRationaleRefused(String... permissions) {
        super.onRationaleRefused(permissions);
        finish();
    }
    /**
     * Allows 7200000 ms per day minus what DailyCallLimitManager has already recorded, with a
     * floor of one second.
     */
    private void startDailyLimitTiming() {
        // minimum 1s.
        long millis = 7200000L - DailyCallLimitManager.getTodayUsedMs();
        long countDownInterval =1 * 1000;
        // With 7,000,000 ms used, 200,000 ms remain and the hangup comes after 200 s; with
        // 7,500,000 ms used the difference is negative, so the timer runs 1,000 ms and hangs up
        // almost at once.
        if (millis < countDownInterval) {
            millis = countDownInterval;
        }

        // onTick does nothing; only onFinish acts, showing the toast and hanging up.
        countDownTimer = new CountDownTimer(millis, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                SingleToast.show(BaseApp.getContext(), "8888");
                hangUpOperation();
            }
        };
        countDownTimer.start();
    }
    /**
     * Counts down the seconds CallManager reports as remaining, converted to milliseconds, and
     * hangs up at zero.
     */
    private void packageTiming(){
        int remainingCallTime = CallManager.getInstance().getRemainingCallTime();
        countDownTimer = new CountDownTimer(
                remainingCallTime * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Warns once per one-second tick during the last two minutes: with 300 s
                // remaining, the warnings start about 180 s into the call.
                if(millisUntilFinished<=2*60*1000){
                    SingleToast.show(BaseApp.getContext(), getString(R.string.calls_vt_no_callTime));
                }
            }
            @Override
            public void onFinish() {
                SingleToast.show(BaseApp.getContext(), getString(R.string.home_please_purchase));
                hangUpOperation();
                countDownTimer.cancel();
            }
        };
        countDownTimer.start();
    }
    /**
     * The single active countdown from either timing method; hangUpOperation and onDestroy cancel
     * it.
     */
    CountDownTimer countDownTimer;
    /**
     * Binds mData directly, so every change to mData must be followed by the matching notify call.
     */
    public class MAdapter extends RecyclerView.Adapter<MViewHolder> {
        MViewHolder holder =null;

        private MAdapter() {
        }

        @NonNull
        @Override
        public MViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
             // Type 0 inflates the left-row layout and any other type the right-row layout; holder
             // keeps the last one created.
             holder = new MViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ?
                            R.layout.item_call_trans_left_result : R.layout.item_call_trans_right_result ,
                            parent, false));
            return holder;

        }

        @Override
        public int getItemViewType(int position) {
            TransResultBean bean = mData.get(position);
            // Rows with isLeft2Right use the left layout (type 0), all others the right (type 1).
            return !bean.isLeft2Right ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull MViewHolder holder, int position) {
            holder.bindData(position);
            // While isPlayDrawable is set, binding the last row records that row's animation as
            // the current one.
            if(position == mData.size()-1 && isPlayDrawable){
                oldDrawable = holder.drawable;
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public void playItem (boolean isPlayDrawable){
            CallRoomActivity.this.isPlayDrawable = isPlayDrawable;
        }
    }

    /**
     * 处理"接收"响应数据（或接收用户输入的翻译数据）的handler
     */
    public class MWorkHandlerCallback implements Handler.Callback {
        /**
         * Output streams for STT and translation text; they stay null unless opened, and the write
         * methods skip null streams.
         */
        private FileOutputStream fOutStt;
        private FileOutputStream fOutTrans;

        private MWorkHandlerCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // The message codes match the step values posted from mOnTranslateCallback.
            // Unknown codes are ignored but still reported as handled.
            switch (msg.what) {
                case BaseEngine.STEP_STT_START: {
                    openStream();
                    break;
                }

                case BaseEngine.STEP_STT_RESULT: {
                    writeSttResult(msg);
                    break;
                }

                case BaseEngine.STEP_TRANS_RESULT: {
                    writeTransResult(msg);
                    break;
                }

                case BaseEngine.STEP_STT_END: {
                    closeClosable(fOutStt, fOutTrans);
                    break;
                }

                // Code 0 closes the streams and also drops the references, so later writes find
                // null and skip; STEP_STT_END closes them but keeps the references.
                case 0: {
                    closeClosable(fOutStt, fOutTrans);
                    fOutStt = null;
                    fOutTrans = null;
                    break;
                }
            }
            return true;
        }

        private void openStream() {
        }

        /**
         * Closes each non-null argument in turn; a failure is only printed, so one bad stream does
         * not stop the rest from closing.
         */
        private void closeClosable(Closeable... closables) {
            if (closables != null) {
                for (Closeable closable : closables) {
                    if (closable != null) {
                        try {
                            closable.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private void writeSttResult(Message msg) {
            // Writes only when a stream is open and msg.obj is a non-empty string, encoded with
            // the platform default charset.
            if (fOutStt != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    fOutStt.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void writeTransResult(Message msg) {
            if (fOutTrans != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                try {
                    fOutTrans.write(((String) msg.obj).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 实时更新语音结果的ViewHolder
     */
    public class MViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Generated from the left-row layout but bound to both row layouts, so the right layout
         * must declare the same view ids or bind throws.
         */
        private final ItemCallTransLeftResultBinding itemBinding;
        private TransResultBean bean;
        private AnimationDrawable drawable = null;

        public MViewHolder(@NonNull View itemView) {
            super(itemView);

            itemBinding = ItemCallTransLeftResultBinding.bind(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Re-reads the bean by position on every bind and applies the current fontSize to all
         * three texts, so a size change needs a rebind to show.
         */
        public void bindData(int position) {
            bean = mData.get(position);
            itemBinding.tvOrigin.setText(bean.origText);
            itemBinding.tvTranslate.setText(bean.transText);
            itemBinding.tvDate.setText(sdf.format(new Date(bean.createTime)));
            itemBinding.tvOrigin.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            itemBinding.tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            itemBinding.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);

        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press offers delete: the row is removed from mData using its index before
            // removal, then the bean is deleted from storage.
            new ItemOptPopup(CallRoomActivity.this)
                    .setOpt1(R.string.calls_common_delete,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int index = mData.indexOf(bean);
                                    mData.remove(bean);
                                    mAdapter.notifyItemRemoved(index);
                                    bean.delete();
                                }
                            })
                    .show(itemBinding.ivAvatar, CallRoomActivity.this.mBinding.rvContent);
            return true;
        }

        /**
         * Stops the previous animation if it is still running, starts the new one, and records
         * both its position and its drawable as current.
         */
        public void playAudio(AnimationDrawable drawable, int position) {
            Log.e("playIndex", playIndex + "  " + position);
            if (playIndex == -1) {
                playIndex = position;
            }
            if (oldDrawable == null) {
                drawable.start();
            } else {

                if (oldDrawable.isRunning()) {
                    stopDrawable(oldDrawable);
                }
                drawable.start();
            }
            playIndex = position;
            oldDrawable = drawable;
        }
    }

    private AudioManager getAudioManager() {
                return (AudioManager)
                        BaseApp.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private String getResourcesUri(@AnyRes int resId) {
        Resources resources = getResources();
        String uri = "android.resource://" + resources.getResourcePackageName(resId)
                + "/" + resources.getResourceTypeName(resId)
                + "/" + resources.getResourceEntryName(resId);
        Toast.makeText(this, "Uri:" + uri, Toast.LENGTH_SHORT).show();
        return uri;
    }

    /**
     * Starts recording and translation of the user's own language into the peer's, in FREE_TALK
     * mode, after hiding the keyboard; both key codes start the same recording.
     */
    private void handleKeyDown(int keyCode) {
        mIsSpeaking = true;
        mInputMethodManager.hideSoftInputFromWindow(
                mBinding.edtInputTrans.getWindowToken(), 0);
        Translator.from(MApp.get()).startRecordAndTrans(
                MApp.getDeviceDelegate().getProtocolKB().credentialProvider(),
                new Language[]{mOwnLang}, mTargetLang, null,
                mOnTranslateCallback, SttEngine.Mode.FREE_TALK);
    }

    /**
     * Clears the speaking and playback flags, then stops listening before stopping all engine
     * work.
     */
    private void handleKeyUp(int keyCode) {
        mIsSpeaking = false;
        mIsOnPause = false;
        mIsOnPlay = false;
        Translator.from(MApp.get()).stopListening();
        Translator.from(MApp.get()).stopAll();
    }

    /**
     * Posted through the view so it can be called from any thread.
     */
    private final void showListening() {
        mBinding.vVoice.post(new Runnable() {
            @Override
            public void run() {
                mBinding.vVoice.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Removes any remote view, then closes the screen; engine teardown happens in onDestroy.
     */
    private void onRemoteUserLeft() {
        removeRemoteVideo();
        finish();
    }

    // Remove the video view from your UI.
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
     * Removes both video views, then leaves the channel; mRtcEngine must be non-null.
     */
    private void endCall() {
        removeLocalVideo();
        removeRemoteVideo();
        leaveChannel();
    }

    @Override
    public void onRestart(){
        super.onRestart();
       if (needRecreat){
           recreate();
           needRecreat =false;
       }
    }
    @Override
    public void onTextSizeChange() {
        super.onTextSizeChange();
        mAdapter.notifyDataSetChanged();
        needRecreat = true;
    }
    private boolean needRecreat =false;

    public void onVoiceCallClicked(View view){
        hangUpOperation();
    }

    /**
     * Cancels the countdown before anything else so it cannot fire during teardown, saves the
     * transcript, tells the peer END if it joined or CANCEL if not, stops recording and closes.
     */
    private void hangUpOperation(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        saveData();
        isUserEnd = true;
        if(mIsUserJoined){
            sendChannelEndMsg(mRoomNo,ConfigurationUtil.CALL_END);
        }else{
            sendChannelEndMsg(mRoomNo,ConfigurationUtil.CALL_CANCEL);
        }
        handleKeyUp(DeviceConsts.KeyConsts.keyCodeB());
        finish();
    }
    private void leaveChannel(){
        mRtcEngine.leaveChannel();
    }
    /**
     * Toggles the microphone on the UI thread and keeps translation in step with it: unmuting
     * restarts recording, muting stops it.
     */
    public void onLocalVoiceMuteClicked(View view){

        if (mRtcEngine == null) {
            return;
        }

        mBinding.imVoiceSound.post(new Runnable() {
            @Override
            public void run() {
                mMuted = !mMuted;
                mRtcEngine.muteLocalAudioStream(mMuted);
                int res = mMuted ? R.mipmap.icon_sound_off : R.mipmap.calls_icon_sound_on;
                mBinding.imVoiceSound.setImageResource(res);
                if(!mMuted){
                    handleKeyDown(DeviceConsts.KeyConsts.keyCodeB());
                }else{
                    handleKeyUp(DeviceConsts.KeyConsts.keyCodeB());
                }
            }
        });
    }
    /**
     * Toggles speakerphone; the icon shows horn-on while the speaker is enabled.
     */
    public void onVoiceHornClicked(View view){

        if (mRtcEngine == null) {
            return;
        }
        mBinding.imVoiceSound.post(new Runnable() {
            @Override
            public void run() {
                mVideoHorn = !mVideoHorn;
                mRtcEngine.setEnableSpeakerphone(!mVideoHorn);
                int res = !mVideoHorn ? R.mipmap.calls_icon_horn_on : R.mipmap.calls_icon_horn_off;
                mBinding.imVoiceHorn.setImageResource(res);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", mOnDeviceStateCallback);
    }

    public void setData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void finishActivity(){
        finish();
    }

    /**
     * Shows or hides both control buttons and reapplies the stored mute and speaker states;
     * mRtcEngine must be non-null.
     */
    private void showButtons(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mBinding.imVideoSoundOn.setVisibility(visibility);
        mBinding.imVideoHornOn.setVisibility(visibility);

        mRtcEngine.muteLocalAudioStream(mMuted);
        mRtcEngine.setEnableSpeakerphone(!mVideoHorn);
    }

    private void startCall(){
    }
}
