package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ProductDetailsResponseListener (the library is not on Maven Central and needs the Play Store). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
