package io.agora.rtc2;

/** Stand-in for Agora RTC's event handler (the real SDK is native-only): every event a no-op by default. */
public abstract class IRtcEngineEventHandler {
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}

    public void onVideoSizeChanged(Constants.VideoSourceType source, int uid, int width, int height, int rotation) {}

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}

    public void onConnectionInterrupted() {}

    public void onError(int err) {}

    public void onRequestToken() {}

    public void onTokenPrivilegeWillExpire(String token) {}
}
