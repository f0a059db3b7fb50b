package com.android.billingclient.api;

/** Stand-in for Google Play Billing's result (the library is not on Maven Central and needs the Play Store). */
public class BillingResult {
    private int mResponseCode;
    private String mDebugMessage = "";

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int code) {
            mResult.mResponseCode = code;
            return this;
        }

        public Builder setDebugMessage(String msg) {
            mResult.mDebugMessage = msg;
            return this;
        }

        public BillingResult build() {
            return mResult;
        }
    }
}
