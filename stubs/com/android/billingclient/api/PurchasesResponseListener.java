package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's PurchasesResponseListener (no Play Store here):
 * the list is never null.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
