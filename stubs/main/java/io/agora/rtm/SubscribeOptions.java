package io.agora.rtm;

/** Stand-in for Agora RTM's subscribe options (the real SDK is native-only). */
public class SubscribeOptions {
    private boolean mWithMessage = true;

    public void setWithMessage(boolean withMessage) {
        mWithMessage = withMessage;
    }

    public boolean getWithMessage() {
        return mWithMessage;
    }
}
