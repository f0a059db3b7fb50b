/*
 * Keeps the product, token and owned-purchase maps in static fields shared by every client and
 * guarded by the class lock, so their state lasts until resetForTest. Every listener reply is
 * posted to the main looper, so a caller sees it only after that looper runs.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client (the library is not on Maven Central and needs the
 * Play Store). It answers unpaid: connecting succeeds, the store knows no product and the user
 * owns no purchase. Only a test's own call ({@link #offerForTest}) puts a product in the store;
 * a purchase flow for such a product then ends purchased, and the purchase stays owned until it
 * is consumed. Callbacks arrive on the main thread.
 */
public class BillingClient {
    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, ProductDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final Map<String, String> sTokens = new LinkedHashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(Builder b) {
        mContext = b.mContext;
        mListener = b.mListener;
    }

    /**
     * Test hook: puts a one-time product in the store, so that buying it succeeds; the purchase
     * gets the given token.
     */
    public static synchronized void offerForTest(String productId, String formattedPrice, long priceMicros,
                                                 String currencyCode, String purchaseToken) {
        sProducts.put(productId, new ProductDetails(productId, formattedPrice, priceMicros, currencyCode));
        sTokens.put(productId, purchaseToken);
    }

    /** Test hook: empties the store and the owned purchases. */
    public static synchronized void resetForTest() {
        sProducts.clear();
        sOwned.clear();
        sTokens.clear();
    }

    /** The purchases the user owns (not consumed). */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(sOwned.values());
    }

    private static BillingResult result(int code, String msg) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Ignores its argument; the real builder turns on support for pending purchases.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Becomes ready at once and always reports OK, without reaching the Play service as the
        // real client does.
        mReady = true;
        sHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        mReady = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // Only INAPP returns owned purchases; a subscription query is always empty here.
        final List<Purchase> list = ProductType.INAPP.equals(params.mProductType)
                ? ownedPurchases() : new ArrayList<>();
        sHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        final List<ProductDetails> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.mProducts) {
                ProductDetails d = sProducts.get(p.mProductId);
                if (d != null && ProductType.INAPP.equals(p.mProductType)) {
                    list.add(d);
                }
            }
        }
        sHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(list)));
    }

    /** Buys the first product of the flow; ends ITEM_ALREADY_OWNED while it is owned. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown: the flow completes immediately, and the purchase has an
        // empty signature.
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE, "not connected");
        }
        if (params.mProducts.isEmpty() || params.mProducts.get(0).mProductDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        final String productId = params.mProducts.get(0).mProductDetails.getProductId();
        final Purchase purchase;
        synchronized (BillingClient.class) {
            if (!sProducts.containsKey(productId)) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product");
            }
            for (Purchase owned : sOwned.values()) {
                if (owned.getOriginalJson().contains("\"productId\":\"" + productId + "\"")) {
                    sHandler.post(() -> mListener.onPurchasesUpdated(
                            result(BillingResponseCode.ITEM_ALREADY_OWNED, "owned"), null));
                    return result(BillingResponseCode.OK, "");
                }
            }
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", mContext.getPackageName())
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", sTokens.get(productId))
                        .put("quantity", 1);
                if (params.mObfuscatedAccountId != null) {
                    json.put("obfuscatedAccountId", params.mObfuscatedAccountId);
                }
                purchase = new Purchase(json.toString(), "");
            } catch (JSONException e) {
                return result(BillingResponseCode.ERROR, e.toString());
            }
            sOwned.put(purchase.getPurchaseToken(), purchase);
        }
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        sHandler.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        final boolean owned;
        synchronized (BillingClient.class) {
            owned = sOwned.remove(params.mPurchaseToken) != null;
        }
        sHandler.post(() -> listener.onConsumeResponse(owned ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.mPurchaseToken));
    }
}
