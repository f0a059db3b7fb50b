package link.zhidou.free.talk.beans;

/**
 * Wrapper form of an RTM payload: {"message": {...RtmMsg...}}.
 */
public class RtmMsgContainer {
    private RtmMsg message;

    public RtmMsg getMessage() {
        return message;
    }
}
