package io.agora.rtc2;

import android.content.Context;

/** Stand-in for Agora RTC's engine configuration (the real SDK is native-only): the fields callers set. */
public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
}
