package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Agora RTM client (the real SDK is native-only and needs Agora's cloud): an
 * in-process message service. A client logs in with a non-empty token, subscribes to channels,
 * and a message published to a channel reaches every other client subscribed to it (with
 * messages); subscribing and leaving raise presence events at the others. Callbacks and events
 * arrive on the main thread.
 */
public class RtmClient {
    private static final Map<String, Set<RtmClient>> sChannels = new HashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static RtmClient sInstance;

    private final RtmConfig mConfig;
    private final Set<String> mWithMessage = new LinkedHashSet<>();
    private boolean mLoggedIn;

    private RtmClient(RtmConfig config) {
        mConfig = config;
    }

    /** Creates a client; like the real one it refuses a config without app id or user id. */
    public static synchronized RtmClient create(RtmConfig config) throws Exception {
        if (config == null || TextUtils.isEmpty(config.mAppId) || TextUtils.isEmpty(config.mUserId)) {
            throw new IllegalArgumentException("invalid app id or user id");
        }
        sInstance = new RtmClient(config);
        return sInstance;
    }

    /** Logs out the client {@link #create} made last and drops it. */
    public static synchronized int release() {
        if (sInstance != null) {
            sInstance.leaveAll();
            sInstance = null;
        }
        return 0;
    }

    private static <T> void ok(ResultCallback<T> cb) {
        if (cb != null) {
            sHandler.post(() -> cb.onSuccess(null));
        }
    }

    private static void fail(ResultCallback<?> cb, RtmConstants.RtmErrorCode code, String op) {
        if (cb != null) {
            sHandler.post(() -> cb.onFailure(new ErrorInfo(code, op)));
        }
    }

    /**
     * Any non-empty token logs in here, and the listener's onConnectionStateChanged is never
     * called; the real client checks the token with Agora's servers and reports its connection
     * states while logging in.
     */
    public void login(String token, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(token)) {
            fail(callback, RtmConstants.RtmErrorCode.INVALID_TOKEN, "login");
            return;
        }
        mLoggedIn = true;
        ok(callback);
    }

    public void renewToken(String token, ResultCallback<Void> callback) {
        if (!mLoggedIn) {
            fail(callback, RtmConstants.RtmErrorCode.NOT_LOGIN, "renewToken");
        } else if (TextUtils.isEmpty(token)) {
            fail(callback, RtmConstants.RtmErrorCode.INVALID_TOKEN, "renewToken");
        } else {
            ok(callback);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        leaveAll();
        ok(callback);
    }

    private void leaveAll() {
        for (String channel : new ArrayList<>(mWithMessage)) {
            leave(channel);
        }
        mLoggedIn = false;
    }

    public void subscribe(String channelName, SubscribeOptions options, ResultCallback<Void> callback) {
        if (!mLoggedIn) {
            fail(callback, RtmConstants.RtmErrorCode.NOT_LOGIN, "subscribe");
            return;
        }
        if (TextUtils.isEmpty(channelName)) {
            fail(callback, RtmConstants.RtmErrorCode.INVALID_CHANNEL_NAME, "subscribe");
            return;
        }
        List<RtmClient> others;
        synchronized (RtmClient.class) {
            Set<RtmClient> members = sChannels.get(channelName);
            if (members == null) {
                members = new LinkedHashSet<>();
                sChannels.put(channelName, members);
            }
            others = new ArrayList<>(members);
            others.remove(this);
            members.add(this);
            if (options == null || options.getWithMessage()) {
                mWithMessage.add(channelName);
            }
        }
        ok(callback);
        presence(others, channelName, RtmConstants.RtmPresenceEventType.REMOTE_JOIN);
    }

    private static synchronized Set<RtmClient> members(String channel) {
        Set<RtmClient> s = sChannels.get(channel);
        return s == null ? new LinkedHashSet<>() : s;
    }

    private void presence(List<RtmClient> to, String channel, RtmConstants.RtmPresenceEventType type) {
        final PresenceEvent event = new PresenceEvent(channel, mConfig.mUserId, type);
        for (RtmClient c : to) {
            if (c.mConfig.mEventListener != null) {
                sHandler.post(() -> c.mConfig.mEventListener.onPresenceEvent(event));
            }
        }
    }

    private void leave(String channelName) {
        List<RtmClient> others;
        synchronized (RtmClient.class) {
            Set<RtmClient> members = members(channelName);
            if (!members.remove(this)) {
                return;
            }
            mWithMessage.remove(channelName);
            others = new ArrayList<>(members);
        }
        presence(others, channelName, RtmConstants.RtmPresenceEventType.REMOTE_LEAVE);
    }

    public void unsubscribe(String channelName, ResultCallback<Void> callback) {
        if (!members(channelName).contains(this)) {
            fail(callback, RtmConstants.RtmErrorCode.NOT_SUBSCRIBED, "unsubscribe");
            return;
        }
        leave(channelName);
        ok(callback);
    }

    /** Delivers the message to every other client subscribed (with messages) to the channel. */
    public void publish(String channelName, String message, PublishOptions options,
                        ResultCallback<Void> callback) {
        if (!mLoggedIn) {
            fail(callback, RtmConstants.RtmErrorCode.NOT_LOGIN, "publish");
            return;
        }
        if (TextUtils.isEmpty(channelName)) {
            fail(callback, RtmConstants.RtmErrorCode.INVALID_CHANNEL_NAME, "publish");
            return;
        }
        // The PublishOptions argument is never read, so the custom type set on it is dropped; in
        // the real client, receivers get that custom type in the message event.
        final MessageEvent event = new MessageEvent(channelName, mConfig.mUserId, new RtmMessage(message));
        List<RtmClient> to;
        synchronized (RtmClient.class) {
            to = new ArrayList<>(members(channelName));
        }
        for (RtmClient c : to) {
            if (c != this && c.mWithMessage.contains(channelName) && c.mConfig.mEventListener != null) {
                sHandler.post(() -> c.mConfig.mEventListener.onMessageEvent(event));
            }
        }
        ok(callback);
    }
}
