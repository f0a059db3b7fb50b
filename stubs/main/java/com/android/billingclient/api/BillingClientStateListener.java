package com.android.billingclient.api;

/** Stand-in for Google Play Billing's connection listener (the library is not on Maven Central and needs the Play Store). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
