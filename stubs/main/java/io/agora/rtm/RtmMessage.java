package io.agora.rtm;

/** Stand-in for Agora RTM's message body (the real SDK is native-only). */
public class RtmMessage {
    private final Object mData;

    public RtmMessage(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
