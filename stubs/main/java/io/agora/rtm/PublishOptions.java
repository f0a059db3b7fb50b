package io.agora.rtm;

/** Stand-in for Agora RTM's publish options (the real SDK is native-only). */
public class PublishOptions {
    private String mCustomType = "";

    public void setCustomType(String customType) {
        mCustomType = customType;
    }

    public String getCustomType() {
        return mCustomType;
    }
}
