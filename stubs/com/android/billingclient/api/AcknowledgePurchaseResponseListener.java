package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (Play Billing is not
 * served here).
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
