package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (no Play Store here):
 * receives the outcome of each billing flow; purchases is null when nothing was bought.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
