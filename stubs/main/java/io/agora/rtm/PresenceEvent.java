package io.agora.rtm;

/** Stand-in for Agora RTM's presence event (the real SDK is native-only): a user joined or left a channel. */
public class PresenceEvent {
    private final String mChannelName;
    private final String mPublisherId;
    private final RtmConstants.RtmPresenceEventType mEventType;

    public PresenceEvent(String channelName, String publisherId, RtmConstants.RtmPresenceEventType eventType) {
        mChannelName = channelName;
        mPublisherId = publisherId;
        mEventType = eventType;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public RtmConstants.RtmPresenceEventType getEventType() {
        return mEventType;
    }
}
