package com.android.billingclient.api;

/** Stand-in for Google Play Billing's purchase query (the library is not on Maven Central and needs the Play Store). */
public class QueryPurchasesParams {
    final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mProductType;

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mProductType);
        }
    }
}
