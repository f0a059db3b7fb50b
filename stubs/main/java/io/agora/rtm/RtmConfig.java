package io.agora.rtm;

/** Stand-in for Agora RTM's client configuration (the real SDK is native-only). */
public class RtmConfig {
    final String mAppId;
    final String mUserId;
    final RtmEventListener mEventListener;

    private RtmConfig(Builder b) {
        mAppId = b.mAppId;
        mUserId = b.mUserId;
        mEventListener = b.mEventListener;
    }

    public static class Builder {
        private final String mAppId;
        private final String mUserId;
        private RtmEventListener mEventListener;

        public Builder(String appId, String userId) {
            mAppId = appId;
            mUserId = userId;
        }

        public Builder eventListener(RtmEventListener listener) {
            mEventListener = listener;
            return this;
        }

        public RtmConfig build() {
            return new RtmConfig(this);
        }
    }
}
