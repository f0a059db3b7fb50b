package io.agora.rtm;

/** Stand-in for Agora RTM's event listener (the real SDK is native-only). */
public interface RtmEventListener {
    default void onMessageEvent(MessageEvent event) {}

    default void onPresenceEvent(PresenceEvent event) {}

    default void onStorageEvent(StorageEvent event) {}

    default void onLinkStateEvent(LinkStateEvent event) {}

    default void onLockEvent(LockEvent event) {}

    default void onTopicEvent(TopicEvent event) {}

    default void onTokenPrivilegeWillExpire(String channelName) {}

    default void onConnectionStateChanged(String channelName, RtmConstants.RtmConnectionState state,
                                          RtmConstants.RtmConnectionChangeReason reason) {}
}
