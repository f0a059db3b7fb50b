/*
 * Keeps the purchase request as built, with no checks: build here accepts an empty or null product
 * list, which Google Play Billing's build rejects.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play Billing's purchase-flow request (the library is not on Maven Central and needs the Play Store). */
public class BillingFlowParams {
    final List<ProductDetailsParams> mProducts;
    final String mObfuscatedAccountId;

    private BillingFlowParams(Builder b) {
        mProducts = b.mProducts;
        mObfuscatedAccountId = b.mObfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> mProducts = new ArrayList<>();
        private String mObfuscatedAccountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            mProducts = list;
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            mObfuscatedAccountId = id;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails mProductDetails;

        private ProductDetailsParams(ProductDetails details) {
            mProductDetails = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails mDetails;

            public Builder setProductDetails(ProductDetails details) {
                mDetails = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(mDetails);
            }
        }
    }
}
