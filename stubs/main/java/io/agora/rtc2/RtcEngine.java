package io.agora.rtc2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * Stand-in for the Agora RTC engine (the real SDK is native-only and needs Agora's cloud). No audio
 * or video flows; channels are kept in this process: joining a channel reports success to the
 * joiner, each engine already in that channel is reported to it as a joined user (and it to
 * them), leaving reports the user offline to the others. Like the real SDK, {@link #create}
 * makes the app's one engine and {@link #destroy()} destroys it. Events arrive on the main thread.
 */
public class RtcEngine {
    private static final Map<String, List<RtcEngine>> sChannels = new HashMap<>();
    private static final Map<String, Integer> sUids = new HashMap<>();
    private static RtcEngine sInstance;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private int mUid;
    private boolean mVideo;
    private boolean mMuted;
    private boolean mSpeakerphone;

    private RtcEngine(RtcEngineConfig config) {
        mHandler = config.mEventHandler;
    }

    /** Creates the engine; like the real one it refuses a config without app id or context. */
    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null || TextUtils.isEmpty(config.mAppId)) {
            throw new IllegalArgumentException("invalid app id");
        }
        sInstance = new RtcEngine(config);
        return sInstance;
    }

    /** Leaves the channel of the engine {@link #create} made last and drops it. */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.leaveChannel();
            sInstance = null;
        }
    }

    private static synchronized int uidOf(String account) {
        Integer uid = sUids.get(account);
        if (uid == null) {
            uid = 1000 + sUids.size();
            sUids.put(account, uid);
        }
        return uid;
    }

    private void post(Runnable r) {
        sHandler.post(r);
    }

    public int joinChannelWithUserAccount(String token, String channelId, String userAccount,
                                          ChannelMediaOptions options) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userAccount)) {
            return -2;
        }
        final List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (mChannel != null) {
                return -17;
            }
            mChannel = channelId;
            mUid = uidOf(userAccount);
            List<RtcEngine> members = sChannels.get(channelId);
            if (members == null) {
                members = new ArrayList<>();
                sChannels.put(channelId, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        final int uid = mUid;
        post(() -> mHandler.onJoinChannelSuccess(channelId, uid, 0));
        for (RtcEngine other : others) {
            post(() -> {
                mHandler.onUserJoined(other.mUid, 0);
                if (other.mVideo) {
                    mHandler.onFirstRemoteVideoDecoded(other.mUid, 640, 360, 0);
                }
            });
            post(() -> {
                other.mHandler.onUserJoined(uid, 0);
                if (mVideo) {
                    other.mHandler.onFirstRemoteVideoDecoded(uid, 640, 360, 0);
                }
            });
        }
        return 0;
    }

    public int leaveChannel() {
        final List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (mChannel == null) {
                return 0;
            }
            List<RtcEngine> members = sChannels.get(mChannel);
            members.remove(this);
            others = new ArrayList<>(members);
            mChannel = null;
        }
        final int uid = mUid;
        for (RtcEngine other : others) {
            post(() -> other.mHandler.onUserOffline(uid, 0));
        }
        return 0;
    }

    /** The channel this engine is in, or null (for tests and logs). */
    public String getChannel() {
        return mChannel;
    }

    public boolean isLocalAudioMuted() {
        return mMuted;
    }

    public boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int enableVideo() {
        mVideo = true;
        return 0;
    }

    public int disableVideo() {
        mVideo = false;
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }
}
