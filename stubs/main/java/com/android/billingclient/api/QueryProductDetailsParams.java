/*
 * Stores the query unchecked; Google Play Billing's builders reject an empty product list or a
 * product without id or type, which these accept.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play Billing's product query (the library is not on Maven Central and needs the Play Store). */
public class QueryProductDetailsParams {
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> mProducts = new ArrayList<>();

        public Builder setProductList(List<Product> products) {
            mProducts = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static class Product {
        final String mProductId;
        final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String mProductId;
            private String mProductType;

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                return new Product(mProductId, mProductType);
            }
        }
    }
}
