package io.agora.rtm;

/** Stand-in for Agora RTM's constants (the real SDK is native-only): the states and errors the in-process service reports. */
public class RtmConstants {
    public enum RtmConnectionState { DISCONNECTED, CONNECTING, CONNECTED, FAILED }

    public enum RtmConnectionChangeReason { LOGIN, LOGIN_SUCCESS, LOGOUT }

    public enum RtmErrorCode { OK, INVALID_TOKEN, NOT_LOGIN, INVALID_CHANNEL_NAME, NOT_SUBSCRIBED }

    public enum RtmPresenceEventType { REMOTE_JOIN, REMOTE_LEAVE }
}
