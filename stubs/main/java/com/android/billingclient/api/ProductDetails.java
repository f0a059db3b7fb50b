/*
 * Holds one product with one one-time offer; getProductType always gives INAPP, while Google Play
 * Billing reports each product's own type, subscriptions too.
 */
package com.android.billingclient.api;

/** Stand-in for Google Play Billing's product details (the library is not on Maven Central and needs the Play Store). */
public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOffer;

    ProductDetails(String productId, String formattedPrice, long priceMicros, String currencyCode) {
        mProductId = productId;
        mOffer = new OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currencyCode);
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return BillingClient.ProductType.INAPP;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOffer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long micros, String currencyCode) {
            mFormattedPrice = formattedPrice;
            mPriceAmountMicros = micros;
            mPriceCurrencyCode = currencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}
