package io.agora.rtm;

/** Stand-in for Agora RTM's message event (the real SDK is native-only). */
public class MessageEvent {
    private final String mChannelName;
    private final String mPublisherId;
    private final RtmMessage mMessage;

    public MessageEvent(String channelName, String publisherId, RtmMessage message) {
        mChannelName = channelName;
        mPublisherId = publisherId;
        mMessage = message;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public RtmMessage getMessage() {
        return mMessage;
    }
}
