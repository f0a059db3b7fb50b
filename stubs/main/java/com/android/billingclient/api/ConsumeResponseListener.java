package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeResponseListener (the library is not on Maven Central and needs the Play Store). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
