package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's PurchasesResponseListener (Play Billing is not served here):
 * the list is never null.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
