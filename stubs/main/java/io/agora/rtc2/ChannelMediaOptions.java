package io.agora.rtc2;

/** Stand-in for Agora RTC's channel options (the real SDK is native-only): the fields callers set. */
public class ChannelMediaOptions {
    public Integer clientRoleType;
    public Integer channelProfile;
    public Boolean autoSubscribeAudio;
    public Boolean autoSubscribeVideo;
    public Boolean publishCameraTrack;
}
