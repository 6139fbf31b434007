package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's BillingClient (no Play Store here): a store in
 * which nothing has been paid. It connects at once, knows every queried product as a subscription
 * with one offer, and a billing flow ends as cancelled by the user, unless a test has called
 * standInPurchaseNextFlow(). Purchases made that way are kept for the process. Listeners are
 * called on the main thread.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static boolean sPurchaseNextFlow = false;

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The stand-in's own call, for tests only (the real BillingClient has none like it): the next
     * billing flow, and only that one, ends with its product bought instead of cancelled.
     */
    public static synchronized void standInPurchaseNextFlow() {
        sPurchaseNextFlow = true;
    }

    /**
     * Setup always ends OK here and onBillingServiceDisconnected is never called. Play Billing can
     * fail setup, and it calls that method when the connection to the Play Store is lost.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Any product ID gets details here, even one that no store defines, whereas Play Billing
     * returns only the products it knows.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProductList) {
            ProductDetails.SubscriptionOfferDetails offer =
                    new ProductDetails.SubscriptionOfferDetails("offer-" + product.mProductId);
            productDetailsList.add(
                    new ProductDetails(product.mProductId, Collections.singletonList(offer)));
        }
        post(() -> listener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK), productDetailsList));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (ProductType.SUBS.equals(params.mProductType)) {
            synchronized (BillingClient.class) {
                purchases.addAll(sPurchases);
            }
        }
        post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK), purchases));
    }

    /**
     * The flow is launched (OK); its outcome reaches the PurchasesUpdatedListener afterwards.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (sPurchaseNextFlow) {
                sPurchaseNextFlow = false;
                String productId = params.mProductDetailsParamsList.get(0).mProductDetails.getProductId();
                purchase = new Purchase(Collections.singletonList(productId),
                        "stand-in-token-" + UUID.randomUUID());
                sPurchases.add(purchase);
            }
        }

        if (purchase == null) {
            post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            List<Purchase> purchases = Collections.singletonList(purchase);
            post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK), purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : sPurchases) {
                if (purchase.getPurchaseToken().equals(params.mPurchaseToken)) {
                    purchase.acknowledge();
                }
            }
        }
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {

        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener or a skipped enablePendingPurchases call is accepted here, unlike
         * Play Billing, whose build throws.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
