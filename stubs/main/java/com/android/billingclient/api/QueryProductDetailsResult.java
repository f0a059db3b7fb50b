package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's product query result (the library is not on Maven Central and needs the Play Store). */
public class QueryProductDetailsResult {
    private final List<ProductDetails> mList;

    QueryProductDetailsResult(List<ProductDetails> list) {
        mList = list;
    }

    public List<ProductDetails> getProductDetailsList() {
        return mList;
    }
}
