package com.android.billingclient.api;

/** Stand-in for Google Play Billing's pending-purchase settings (the library is not on Maven Central and needs the Play Store). */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
