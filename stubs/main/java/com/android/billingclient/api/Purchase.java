package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Google Play Billing's purchase, read from its JSON like the real one (the library is not on Maven Central and needs the Play Store). */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken", mJson.optString("token"));
    }

    public String getOrderId() {
        return mJson.optString("orderId", null);
    }

    public java.util.List<String> getProducts() {
        java.util.List<String> products = new java.util.ArrayList<>();
        products.add(mJson.optString("productId"));
        return products;
    }

    /** The account ids the purchase flow set, or null when none was set. */
    public AccountIdentifiers getAccountIdentifiers() {
        String id = mJson.optString("obfuscatedAccountId", null);
        return id == null ? null : new AccountIdentifiers(id);
    }

    public long getPurchaseTime() {
        return mJson.optLong("purchaseTime");
    }

    /** Purchase state as the real library maps the stored one: 0 purchased, 4 pending. */
    public int getPurchaseState() {
        int state = mJson.optInt("purchaseState", 1);
        return state == 0 ? PurchaseState.PURCHASED
                : state == 4 ? PurchaseState.PENDING : PurchaseState.UNSPECIFIED_STATE;
    }
}
