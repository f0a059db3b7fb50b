/*
 * Singleton that ties the device login to an Agora RTM session and routes incoming RTM traffic.
 * When the Bluetooth device registered under "kb" reports a successful DeviceLoginResp,
 * startCallLogin fetches a CallRoomInfo on the io scheduler. init then builds or reuses an
 * RtmClient, login logs in or renews the token, and subscribe joins the room channel. Incoming
 * message and presence events pass through mRtmEventListener: messages are parsed as JSON,
 * call-callback messages may open a call screen through startCall, and the rest are posted to the
 * main thread, either to the listener registered for that channel or, if there is none, to every
 * general listener. init must run first, since login, subscribe, unSubscribe and logout all return
 * early without a client.
 */
package link.zhidou.free.talk.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LinkStateEvent;
import io.agora.rtm.LockEvent;
import io.agora.rtm.MessageEvent;
import io.agora.rtm.PresenceEvent;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmConfig;
import io.agora.rtm.RtmConstants;
import io.agora.rtm.RtmEventListener;
import io.agora.rtm.StorageEvent;
import io.agora.rtm.SubscribeOptions;
import io.agora.rtm.TopicEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import link.zhidou.app.base.BaseApp;
import link.zhidou.app.base.SingleToast;
import link.zhidou.appdata.DataManager;
import link.zhidou.appdata.bean.BaseResp;
import link.zhidou.appdata.bean.CallRoomInfo;
import link.zhidou.appdata.bean.DeviceLoginResp;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.beans.RtmMsg;
import link.zhidou.free.talk.beans.RtmMsgContainer;
import link.zhidou.free.talk.ui.activity.call.CallRoomActivity;
import link.zhidou.free.talk.ui.activity.call.VideoCallActivity;
import link.zhidou.zdlibrary.bean.ErrBody;
import link.zhidou.zdlibrary.blt.device.LoginResult;
import link.zhidou.zdlibrary.blt.device.OnDeviceStateCallback;
import link.zhidou.zdlibrary.log.LogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/** 通话(RTM)管理 */
public class CallManager {
    private static final String TAG = CallManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and cleared by release, so a later getInstance builds a new
     * manager and registers a new device callback.
     */
    private static CallManager INSTANCE;
    private String mAppId;
    private String mRoomNo;
    private String mUserId;
    /**
     * Latest room info passed to init. Quota, remaining time and both tokens are read from it, and
     * it is replaced on every init even when the client is kept.
     */
    private CallRoomInfo mCallRoomInfo;
    private RtmClient mRtmClient;
    /**
     * When false, call-callback messages do not open a call screen; they fall through and are
     * dispatched to listeners like any other message.
     */
    private boolean mEnableAcceptCallback = true;
    /**
     * Volatile because these flags are set from RTM result callbacks and read from other threads.
     * mInitialized means RtmClient.create succeeded for the current app id, user id and room.
     */
    private volatile boolean mInitialized = false;
    /**
     * Set true only by a successful login callback. It is cleared by logout, by a rebuild in init,
     * and by a subscribe failure whose error code name mentions login. It decides between login
     * and renewToken.
     */
    private volatile boolean mLoggedIn = false;

    /**
     * Only onDeviceLoginResult adds behavior; every other override forwards to the interface
     * default.
     */
    private final OnDeviceStateCallback mDeviceStateCallback = new OnDeviceStateCallback() {

        @Override public String errorCode2String(int code) {
            return OnDeviceStateCallback.super.errorCode2String(code);
        }

        @Override public boolean onDeviceConnectFailed(String type, BluetoothDevice bluetoothDevice,
                                                       ErrBody errBody) {
            return OnDeviceStateCallback.super.onDeviceConnectFailed(type, bluetoothDevice, errBody);
        }

        @Override public void onDeviceConnectStart(String type, BluetoothDevice bluetoothDevice) {
            OnDeviceStateCallback.super.onDeviceConnectStart(type, bluetoothDevice);
        }

        @Override public void onDeviceConnected(String type, BluetoothDevice bluetoothDevice) {
            OnDeviceStateCallback.super.onDeviceConnected(type, bluetoothDevice);
        }

        @Override public void onDeviceDisConnected(String type, BluetoothDevice bluetoothDevice) {
            OnDeviceStateCallback.super.onDeviceDisConnected(type, bluetoothDevice);
        }

        @Override public void onDeviceFound(String type, BluetoothDevice bluetoothDevice) {
            OnDeviceStateCallback.super.onDeviceFound(type, bluetoothDevice);
        }

        @Override public boolean onDeviceLoginFailed(String type, BluetoothDevice bluetoothDevice,
                                                     ErrBody errBody) {
            return OnDeviceStateCallback.super.onDeviceLoginFailed(type, bluetoothDevice, errBody);
        }

        @Override
        public void onDeviceLoginResult(String type, BluetoothDevice bluetoothDevice,
                                        LoginResult result) {
            // Results that are not DeviceLoginResp, and failed logins, are ignored. A success
            // starts the RTM login chain, so each device login fetches fresh room info and a fresh
            // token.
            if (result instanceof DeviceLoginResp) {
                if (!((DeviceLoginResp) result).isLoginSuccess()) {
                    return;
                }
                startCallLogin();
            }
        }

        @Override public void onDeviceLoginStart(String type, BluetoothDevice bluetoothDevice) {
            OnDeviceStateCallback.super.onDeviceLoginStart(type, bluetoothDevice);
        }

        @Override public void onDeviceLost(BluetoothDevice bluetoothDevice) {
            OnDeviceStateCallback.super.onDeviceLost(bluetoothDevice);
        }

        @Override public boolean onDeviceMessage(String type, BluetoothDevice bluetoothDevice,
                                                 UUID serviceUUID, UUID characteristicUUID,
                                                 byte[] rawData) {
            return OnDeviceStateCallback.super.onDeviceMessage(type, bluetoothDevice, serviceUUID,
                    characteristicUUID, rawData);
        }

        @Override public void onDeviceNotFound(String type, ErrBody errBody) {
            OnDeviceStateCallback.super.onDeviceNotFound(type, errBody);
        }

        @Override public void onDeviceScanError(String type, ErrBody errBody) {
            OnDeviceStateCallback.super.onDeviceScanError(type, errBody);
        }

        @Override public void onDeviceScanStart(String type) {
            OnDeviceStateCallback.super.onDeviceScanStart(type);
        }

        @Override public void onDeviceScanStop(String type) {
            OnDeviceStateCallback.super.onDeviceScanStop(type);
        }
    };

    private CallManager() {
        // Registered under the "kb" device key for the life of the instance; release unregisters
        // the same callback.
        MApp.getDeviceDelegate().registerDeviceStateCallback("kb", mDeviceStateCallback);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized CallManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CallManager();
        }
        return INSTANCE;
    }

    /**
     * Opens the call activity for an incoming call-callback message. The message is silently
     * dropped unless both the "kb" device and RTM are logged in. With no quota left, a recharge
     * toast is shown instead.
     */
    private void startCall(final RtmMsg rtmMsg) {
        // A null video flag counts as a voice call, which picks CallRoomActivity.
        boolean videoCall = rtmMsg.getVideo() == null ? false : rtmMsg.getVideo();
        if (!MApp.getDeviceDelegate().isLoggedInSuccess("kb")) {
            return;
        }
        if (!getInstance().isLoggedIn()) {
            return;
        }
        if (!getInstance().isQuotaEnough()) {
            SingleToast.show(MApp.get(), R.string.recharge_please);
            return;
        }
        String roomNo = getInstance().getRoomNo();
        String rtcToken = getInstance().getRtcToken();
        Intent intent = null;
        if (videoCall) {
            intent = new Intent(BaseApp.getContext(), VideoCallActivity.class);
        } else {
            intent = new Intent(BaseApp.getContext(), CallRoomActivity.class);
        }
        // An empty room number or token is left out of the intent rather than passed as an empty
        // string.
        if (!TextUtils.isEmpty(roomNo)) {
            intent.putExtra("extra-room-no", roomNo);
        }
        if (!TextUtils.isEmpty(rtcToken)) {
            intent.putExtra("extra-rtc-token", rtcToken);
        }
        intent.putExtra("extra-create-share-link", false);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MApp.get().startActivity(intent);
    }

    public final void disableAcceptCallback() {
        mEnableAcceptCallback = false;
    }

    public final void enableAcceptCallback() {
        mEnableAcceptCallback = true;
    }

    public final String getAppId() {
        return mAppId;
    }

    public final CallRoomInfo getCallRoomInfo() {
        return mCallRoomInfo;
    }

    /**
     * Returns 0 before init(). "Forever" rooms report Integer.MAX_VALUE / 1000 = 2147483, which
     * still fits an int after multiplying by 1000 (2147483000). A period pack still running
     * reports the seconds until it expires.
     */
    public final int getRemainingCallTime() {
        if (mCallRoomInfo == null) {
            return 0;
        }
        Date expirationDate = mCallRoomInfo.getExpirationDate();
        // The forever check runs before the date check, so a forever room ignores its expiration
        // date.
        if (mCallRoomInfo.isCallForever()) {
            return Integer.MAX_VALUE / 1000;
        } else if (expirationDate != null && expirationDate.getTime() > System.currentTimeMillis()) {
            // Example: an expiration 90 minutes ahead gives 5,400,000 ms, which divided by 1000 is
            // 5400 seconds. The min keeps very distant dates from exceeding the forever value
            // before the int cast.
            return (int) Math.min(Integer.MAX_VALUE / 1000, (expirationDate.getTime() - System.currentTimeMillis()) / 1000);
        }
        // Reached when there is no expiration date or it has passed. It falls back to the stored
        // remaining seconds, treating null as 0.
        return mCallRoomInfo.getRemainingCallTime() == null ? 0 : mCallRoomInfo.getRemainingCallTime();
    }

    public final String getRoomNo() {
        return mRoomNo;
    }

    /**
     * Both token getters read mCallRoomInfo directly, so they expect init to have run first.
     */
    public final String getRtcToken() {
        return mCallRoomInfo.getRtcToken();
    }

    public final RtmClient getRtmClient() {
        return mRtmClient;
    }

    public final String getRtmToken() {
        return mCallRoomInfo.getRtmToken();
    }

    public final String getUserId() {
        return mUserId;
    }

    /**
     * Every callback is delivered on the main thread through mUiHandler.
     */
    public interface RtmMsgListener {
        void onRtmMsg(String roomNo, RtmMsg rtmMsg);

        void onPresenceEvent(PresenceEvent event);

        void onMessageEvent(MessageEvent event);
    }

    /**
     * Stores the room info. It rebuilds the RtmClient when none exists, when the last create
     * failed, or when the app id, user id or room number changed (compared ignoring case).
     * Otherwise the existing client and login state are kept.
     */
    public final synchronized void init(CallRoomInfo callRoomInfo) {
        String roomNo = callRoomInfo.getRoomNo();
        String appId = callRoomInfo.getAppId();
        String userId = callRoomInfo.getUserId();
        mCallRoomInfo = callRoomInfo;
        boolean needRenew = false;
        // A matching triple leaves needRenew false. On the first call the stored fields are null,
        // and equalsIgnoreCase(null) is false, so the first init always builds a client.
        if (appId.equalsIgnoreCase(mAppId) && userId.equalsIgnoreCase(mUserId) && roomNo.equalsIgnoreCase(mRoomNo)) {

        } else {
            needRenew = true;
        }
        mAppId = appId;
        mRoomNo = roomNo;
        mUserId = userId;
        if (mRtmClient == null || !mInitialized || needRenew) {
            // Cleared first so that if RtmClient.create throws, the manager stays uninitialized
            // and the next init tries again.
            mInitialized = false;
            // The old client is logged out and dropped before the new one is created. Login state
            // is reset so that the next login is a full login rather than a token renewal.
            if (mRtmClient != null) {
                mRtmClient.logout(mResultCallback);
                mRtmClient = null;
                mLoggedIn = false;
                LogUtils.d(TAG, "init logout");
            }
            RtmConfig rtmConfig = new RtmConfig.Builder(callRoomInfo.getAppId(),
                    callRoomInfo.getUserId()).eventListener(mRtmEventListener) // message/presence/topic/lock/storage/linkState 统一入口
                    .build();
            try {
                mRtmClient = RtmClient.create(rtmConfig);
                mInitialized = true;
            } catch (Throwable e) {
                // Creation failures are only logged. Callers then see login, subscribe and logout
                // do nothing.
                LogUtils.w(TAG, e);
            }
        }
    }

    public final boolean isLoggedIn() {
        return mLoggedIn;
    }

    public final boolean isQuotaEnough() {
        if (mCallRoomInfo == null) {
            return false;
        }
        if (mCallRoomInfo.isCallForever()) {
            return true;
        }
        Date expirationDate = mCallRoomInfo.getExpirationDate();
        if (expirationDate != null) {
            long expirationTime = expirationDate.getTime();
            long now = new Date().getTime();
            if (expirationTime > now) {
                return true;
            }
        }
        // An expired or missing date still allows calls while the remaining seconds are above
        // zero; null counts as none.
        final Integer remainingCallTime = mCallRoomInfo.getRemainingCallTime();
        return remainingCallTime != null && remainingCallTime > 0;
    }

    /**
     * Returns true only when there is no usable client; in that case nothing is started and
     * resultCallback is never called. False means a login or token renewal was started, and its
     * outcome arrives through resultCallback.
     */
    public final boolean login(String rtmToken, final ResultCallback<Void> resultCallback) {
        if (!mInitialized || mRtmClient == null) {
            return true;
        }
        // An already logged-in client gets renewToken instead of a second login; this path runs
        // when startCallLogin repeats after another device login.
        if (mLoggedIn) {
            // 续期令牌
            mRtmClient.renewToken(rtmToken, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtils.d(TAG, "renewToken onSuccess");
                    if (resultCallback != null) {
                        resultCallback.onSuccess(responseInfo);
                    }
                }

                @Override public void onFailure(ErrorInfo errorInfo) {
                    LogUtils.e(TAG, "renewToken: " + errorInfo.toString());
                    if (resultCallback != null) {
                        resultCallback.onFailure(errorInfo);
                    }

                }
            });
        } else {
            // 登录
            mRtmClient.login(rtmToken, new ResultCallback<Void>() {
                @Override public void onSuccess(Void responseInfo) {
                    LogUtils.d(TAG, "login onSuccess");
                    // Set before forwarding, so the caller's callback already sees isLoggedIn as
                    // true.
                    mLoggedIn = true;
                    if (resultCallback != null) {
                        resultCallback.onSuccess(responseInfo);
                    }

                }

                @Override public void onFailure(ErrorInfo errorInfo) {
                    LogUtils.e(TAG, errorInfo.toString());
                    if (resultCallback != null) {
                        resultCallback.onFailure(errorInfo);
                    }
                }
            });
        }
        return false;
    }

    /**
     * Resets mLoggedIn immediately rather than waiting for the logout result. The client itself is
     * kept, so a later login reuses it.
     */
    public final void logout() {
        if (!mInitialized || mRtmClient == null) {
            return;
        }
        LogUtils.d(TAG, "logout");
        mRtmClient.logout(mResultCallback);
        mLoggedIn = false;
    }

    /**
     * General listeners, notified for a channel only when mRtmMsgListenerMap has no per-room
     * listener for it.
     */
    private List<RtmMsgListener> mRtmMsgListeners = new ArrayList<>();

    public void registerMsgListener(RtmMsgListener l) {
        mRtmMsgListeners.add(l);
    }

    /**
     * Unregisters the device callback, releases the RTM client statically, then clears the
     * singleton. If RtmClient.release throws, INSTANCE is kept, but the device callback is already
     * unregistered.
     */
    public void release() {
        LogUtils.d(TAG, "release");
        MApp.getDeviceDelegate().unregisterDeviceStateCallback("kb", mDeviceStateCallback);
        try {
            RtmClient.release();
            INSTANCE = null;
        } catch (Exception e) {
            LogUtils.e(TAG, "release: ", e);
        }

    }

    /**
     * Starts the RTM chain: read the cached "kb" login result, fetch room info on the io
     * scheduler, then init, login and subscribe to the room. Does nothing when the device has no
     * login result.
     */
    public final void startCallLogin() {
        final DeviceLoginResp loginResp = MApp.getDeviceDelegate().getLoginResult("kb");
        if (loginResp == null) {
            return;
        }
        DataManager dataManager = DataManager.from(MApp.get());
        dataManager.getInfo(loginResp)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CallRoomInfo>() {
                    @Override
                    public void accept(CallRoomInfo callRoomInfo) throws Exception {
                        // init and the rest of the chain run on the io thread that delivered the
                        // room info; init is synchronized against other callers.
                        init(callRoomInfo);
                        // 开始登录
                        final boolean ok = login(callRoomInfo.getRtmToken(),
                                new ResultCallback<Void>() {
                                    @Override public void onSuccess(Void responseInfo) {
                                        // The subscribe waits for login or renewal to succeed, so
                                        // the channel is joined only by a logged-in client.
                                        subscribe(callRoomInfo.getRoomNo(), null);
                                        LogUtils.d(TAG, "startCallLogin login onSuccess");
                                    }

                                    @Override
                                    public void onFailure(ErrorInfo errorInfo) {
                                        LogUtils.e(TAG,
                                                "startCallLogin login onFailure: " + errorInfo);
                                    }
                                });
                        // ok is true only when login found no client, and subscribe then also
                        // returns early because it checks the same condition.
                        if (ok) {
                            subscribe(callRoomInfo.getRoomNo(), null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        // Errors from fetching room info are only logged; no retry is scheduled
                        // here.
                        LogUtils.e(TAG, "startCallLogin error: ", throwable);
                    }
                });
    }

    /**
     * Subscribes to the room channel with message delivery turned on; a null resultCallback is
     * allowed.
     */
    public final void subscribe(final String roomNo, final ResultCallback<Void> resultCallback) {
        if (!mInitialized || mRtmClient == null) {
            return;
        }
        SubscribeOptions subscribeOptions = new SubscribeOptions();
        subscribeOptions.setWithMessage(true);
        mRtmClient.subscribe(roomNo, subscribeOptions, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtils.d(TAG, "subscribe rtm message " + roomNo + " successfully.");
                if (resultCallback != null) {
                    resultCallback.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.e(TAG, errorInfo.toString());
                if (resultCallback != null) {
                    resultCallback.onFailure(errorInfo);
                }
                // Any failure whose error code name contains "login", in any letter case, drops
                // the client and clears mLoggedIn. mInitialized stays true, so the next init sees
                // a null client and creates a new one; until then, login, subscribe and logout
                // return early.
                final String errorCodeName = errorInfo.getErrorCode().name();
                if (errorCodeName.toLowerCase().contains("login")) {
                    mRtmClient.logout(mResultCallback);
                    mRtmClient = null;
                    mLoggedIn = false;
                    LogUtils.d(TAG, "subscribe onFailure logout");
                }
            }
        });
    }

    /**
     * Leaves the channel; the outcome is only logged.
     */
    public final void unSubscribe(final String roomNo) {
        if (!mInitialized || mRtmClient == null) {
            return;
        }
        SubscribeOptions subscribeOptions = new SubscribeOptions();
        subscribeOptions.setWithMessage(true);
        mRtmClient.unsubscribe(roomNo, new ResultCallback<Void>() {
            @Override public void onSuccess(Void responseInfo) {
                LogUtils.d(TAG, "");
            }

            @Override public void onFailure(ErrorInfo errorInfo) {
                LogUtils.e(TAG, errorInfo.toString());
            }
        });
    }

    public void unregisterMsgListener(RtmMsgListener l) {
        mRtmMsgListeners.remove(l);
    }

    /**
     * One listener per room: a second registration for the same room replaces the first.
     */
    public void registerMsgListener(String roomNo, RtmMsgListener l) {
        mRtmMsgListenerMap.put(roomNo, l);
    }

    /**
     * Removes by room only. The listener argument is not compared, so whatever listener is
     * registered for that room is removed.
     */
    public void unregisterMsgListener(String roomNo, RtmMsgListener l) {
        mRtmMsgListenerMap.remove(roomNo);
    }

    private final Map<String, RtmMsgListener> mRtmMsgListenerMap = new HashMap<>();
    /**
     * Shared callback for logout calls; it only logs failures.
     */
    private final ResultCallback<Void> mResultCallback = new ResultCallback<Void>() {
        @Override public void onSuccess(Void unused) {}

        @Override public void onFailure(ErrorInfo errorInfo) {
            LogUtils.e(TAG, errorInfo.toString());
        }
    };
    /**
     * Single event listener given to every client that init builds; only message and presence
     * events are acted on.
     */
    private final RtmEventListener mRtmEventListener = new RtmEventListener() {
        @Override public void onLinkStateEvent(LinkStateEvent event) {
            RtmEventListener.super.onLinkStateEvent(event);
        }

        @Override public void onLockEvent(LockEvent event) {
            RtmEventListener.super.onLockEvent(event);
        }

        @Override public void onMessageEvent(MessageEvent event) {
            // The raw event goes to listeners first, before parsing, so they receive it even when
            // the payload is empty, is not JSON, or is a call-callback that opens a call.
            dispatchMessageEvent(event);
            
            // Empty text, malformed JSON, or a non-object such as an array or a number ends
            // handling here.
            final String data = event.getMessage().getData().toString();
            if (TextUtils.isEmpty(data)) {
                return;
            }
            LogUtils.d(TAG + "onMessageEvent--data:" + data);
            final RtmMsg msg;
            final JsonElement json;
            try {
                json = JsonParser.parseString(data);
            } catch (JsonParseException e) {
                LogUtils.w(TAG, e);
                return;
            }
            if (!json.isJsonObject()) {
                return;
            }

            // Payloads with a "message" member are read as a wrapper RtmMsgContainer; anything
            // else is read as a bare RtmMsg.
            if (json.getAsJsonObject().has("message")) {
                RtmMsgContainer rtmMsgContainer = BaseResp.getGson()
                        .fromJson(data, RtmMsgContainer.class);
                if (rtmMsgContainer == null || rtmMsgContainer.getMessage() == null) {
                    return;
                }
                msg = rtmMsgContainer.getMessage();
                // A call-callback starts a call and stops here only when accepting is enabled;
                // otherwise it is dispatched like any other message.
                if (ConfigurationUtil.CALL_CALLBACK.equalsIgnoreCase(msg.getType())) {
                    if (mEnableAcceptCallback) {
                        startCall(msg);
                        return;
                    }
                }
                // A missing alias is filled with the publisher id, so listeners get a sender name.
                if (TextUtils.isEmpty(rtmMsgContainer.getMessage().getAlias())) {
                    rtmMsgContainer.getMessage().setAlias(event.getPublisherId());
                }
                dispatchRtmMsg(event.getChannelName(), rtmMsgContainer.getMessage());
            } else {
                msg = BaseResp.getGson().fromJson(data, RtmMsg.class);
                if (msg.isNumberType(data)){
                     msg.resetIsFinal(data);
                }
                LogUtils.d(TAG+"onMessageEvent--重置后的数据isFinal:" + msg.isFinal());

                // Same call-callback and alias handling as the wrapped branch.
                if (ConfigurationUtil.CALL_CALLBACK.equalsIgnoreCase(msg.getType())) {
                    if (mEnableAcceptCallback) {
                        startCall(msg);
                        return;
                    }
                }
                if (TextUtils.isEmpty(msg.getAlias())) {
                    msg.setAlias(event.getPublisherId());
                }
                dispatchRtmMsg(event.getChannelName(), msg);
            }
            LogUtils.d(TAG,
                    "roomNo: " + event.getChannelName() + ", msg: " + msg + " @ " + Thread.currentThread().getName());
            
        }

        @Override public void onPresenceEvent(PresenceEvent event) {
            dispatchPresenceEvent(event);
        }

        @Override public void onStorageEvent(StorageEvent event) {}

        @Override public void onTokenPrivilegeWillExpire(String channelName) {
            RtmEventListener.super.onTokenPrivilegeWillExpire(channelName);
        }

        @Override public void onTopicEvent(TopicEvent event) {
            RtmEventListener.super.onTopicEvent(event);
        }

        @Override public void onConnectionStateChanged(String channelName,
                                                       RtmConstants.RtmConnectionState state,
                                                       RtmConstants.RtmConnectionChangeReason reason) {}
    };
    /**
     * Main-thread handler to which every listener callback is posted, so listeners may touch the
     * UI.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Each dispatch method follows one rule: if a listener is registered for the channel, only it
     * is notified; otherwise every general listener is. The general list is copied before posting,
     * so listeners may register or unregister during delivery without disturbing the loop.
     */
    private void dispatchMessageEvent(MessageEvent messageEvent) {
        final String channelName = messageEvent.getChannelName();
        if (mRtmMsgListenerMap.containsKey(channelName)) {
            mUiHandler.post(() -> {
                // The map is read again when the task runs, so a listener unregistered in between
                // is skipped and a replacement receives the event.
                RtmMsgListener rtmMsgListener = mRtmMsgListenerMap.get(channelName);
                if (rtmMsgListener != null) {
                    rtmMsgListener.onMessageEvent(messageEvent);
                }
            });
            return;
        }
        final ArrayList<RtmMsgListener> rtmMsgListeners = new ArrayList<>();
        rtmMsgListeners.addAll(mRtmMsgListeners);
        for (final RtmMsgListener l : rtmMsgListeners) {
            mUiHandler.post(new Runnable() {
                @Override public void run() {
                    l.onMessageEvent(messageEvent);
                }
            });
        }
    }

    private void dispatchPresenceEvent(PresenceEvent presenceEvent) {
        final String channelName = presenceEvent.getChannelName();
        if (mRtmMsgListenerMap.containsKey(channelName)) {
            mUiHandler.post(() -> {
                RtmMsgListener rtmMsgListener = mRtmMsgListenerMap.get(channelName);
                if (rtmMsgListener != null) {
                    rtmMsgListener.onPresenceEvent(presenceEvent);
                }
            });
            return;
        }
        final ArrayList<RtmMsgListener> rtmMsgListeners = new ArrayList<>();
        rtmMsgListeners.addAll(mRtmMsgListeners);
        for (final RtmMsgListener l : rtmMsgListeners) {
            mUiHandler.post(new Runnable() {
                @Override public void run() {
                    l.onPresenceEvent(presenceEvent);
                }
            });
        }
    }

    /**
     * Same routing as dispatchMessageEvent, passing the room number along with the parsed message.
     */
    private void dispatchRtmMsg(final String roomNo, final RtmMsg rtmMsg) {
        if (mRtmMsgListenerMap.containsKey(roomNo)) {
            mUiHandler.post(() -> {
                RtmMsgListener rtmMsgListener = mRtmMsgListenerMap.get(roomNo);
                if (rtmMsgListener != null) {
                    rtmMsgListener.onRtmMsg(roomNo, rtmMsg);
                }
            });
            return;
        }
        final ArrayList<RtmMsgListener> rtmMsgListeners = new ArrayList<>();
        rtmMsgListeners.addAll(mRtmMsgListeners);
        for (final RtmMsgListener l : rtmMsgListeners) {
            mUiHandler.post(new Runnable() {
                @Override public void run() {
                    l.onRtmMsg(roomNo, rtmMsg);
                }
            });
        }
    }
}
