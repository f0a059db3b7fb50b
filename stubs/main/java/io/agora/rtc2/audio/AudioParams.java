package io.agora.rtc2.audio;

/** Stand-in for Agora RTC's audio frame parameters (the real SDK is native-only). */
public class AudioParams {
    public int sampleRate;
    public int channel;
    public int mode;
    public int samplesPerCall;
}
