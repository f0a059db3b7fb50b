package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's PurchasesResponseListener (the library is not on Maven Central and needs the Play Store). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
