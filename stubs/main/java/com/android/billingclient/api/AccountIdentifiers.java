package com.android.billingclient.api;

/** Stand-in for Google Play Billing's account ids of a purchase (the library is not on Maven Central and needs the Play Store). */
public class AccountIdentifiers {
    private final String mObfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        mObfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return mObfuscatedAccountId;
    }
}
