package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's PurchasesUpdatedListener (the library is not on Maven Central and needs the Play Store). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
