package io.agora.rtc2;

/** Stand-in for Agora RTC's constants (the real SDK is native-only): the values callers name. */
public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;

    public enum AudioProfile { DEFAULT, SPEECH_STANDARD, MUSIC_STANDARD }

    public enum AudioScenario { DEFAULT, CHATROOM }

    public enum VideoSourceType { VIDEO_SOURCE_CAMERA_PRIMARY, VIDEO_SOURCE_REMOTE }
}
