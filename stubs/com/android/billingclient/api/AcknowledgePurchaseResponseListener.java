package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (no Play
 * Store here).
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
