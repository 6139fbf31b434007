package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingResult (no Play Store here): the response
 * code of a call to the BillingClient stand-in.
 */
public class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
