package com.android.billingclient.api;

/** Stand-in for Google Play Billing's consume request (the library is not on Maven Central and needs the Play Store). */
public class ConsumeParams {
    final String mPurchaseToken;

    private ConsumeParams(String token) {
        mPurchaseToken = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mToken;

        public Builder setPurchaseToken(String token) {
            mToken = token;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(mToken);
        }
    }
}
