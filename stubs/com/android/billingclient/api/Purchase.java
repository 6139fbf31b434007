package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's Purchase (no Play Store here): a purchase made
 * through the BillingClient stand-in. Acknowledging it marks this object.
 */
public class Purchase {

    public static class PurchaseState {

        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final List<String> mProducts;
    private final String mPurchaseToken;
    private volatile boolean mAcknowledged = false;

    Purchase(List<String> products, String purchaseToken) {
        mProducts = products;
        mPurchaseToken = purchaseToken;
    }

    /**
     * The state is always PURCHASED here, whereas Play Billing also reports pending purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public List<String> getProducts() {
        return mProducts;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    void acknowledge() {
        mAcknowledged = true;
    }
}
