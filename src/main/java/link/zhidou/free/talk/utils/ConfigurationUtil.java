package link.zhidou.free.talk.utils;

/**
 * Call message types sent over RTM, and the parts of a shared call invitation.
 */
public class ConfigurationUtil {
    /** The joining side asks the room owner to join the call. */
    public static final String CALL_CALLBACK = "callback";
    /** A side reports its language. */
    public static final String CALL_LANGUAGE = "language";
    /** A recognised phrase and its translation. */
    public static final String CALL_NORMAL = "normal";
    /** Hang-up after the call connected. */
    public static final String CALL_END = "end";
    /** Hang-up before the call connected. */
    public static final String CALL_CANCEL = "cancel";
    /** The called side declines. */
    public static final String CALL_REFUSE = "refuse";
    /** The called side answers. */
    public static final String CALL_ACCEPT = "accept";
    /** Invitation text: ROOM_ID + room number + DOMAIN_NAME + invitation code. */
    public static final String ROOM_ID = "Room ID: ";
    public static final String DOMAIN_NAME = "\nInvitation code: ";
}
