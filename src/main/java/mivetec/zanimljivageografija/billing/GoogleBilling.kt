/*
 * Manages a single no-ads subscription through the Google Play Billing client. initialize creates
 * the client and connects it. On a successful connection it fetches the product details needed to
 * launch a purchase and queries existing subscriptions, so that a returning subscriber is
 * recognised. New purchases from purchasesUpdatedListener and fetched ones both go through
 * handlePurchase, which acknowledges unacknowledged purchases, sets isNoAdsSubscribed and notifies
 * the registered PurchaseListener. purchaseNoAdsSubscription works only after the product details
 * have arrived; before that it shows a toast.
 */
package mivetec.zanimljivageografija.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mivetec.zanimljivageografija.R

object GoogleBilling {
    private const val TAG = "GoogleBilling"
    private const val NO_ADS_SUBS_ID = "no_ads_subscription"

    /**
     * Set to true by handlePurchase when a purchased item carries the no-ads product id. Nothing
     * in this object sets it back to false. It stays false until the purchase query or a new
     * purchase has been handled.
     */
    var isNoAdsSubscribed: Boolean = false

    /**
     * Notified after every handled purchase. It is replaced by setPurchaseListener and by each
     * purchaseNoAdsSubscription call that finds product details.
     */
    private var purchasesListener: PurchaseListener? = null
    /**
     * Null until getProductDetails succeeds; purchaseNoAdsSubscription uses its first element.
     */
    private var productDetailsList: List<ProductDetails>? = null
    private var billingClient: BillingClient? = null

    /**
     * Receives the results of billing flows launched by purchaseNoAdsSubscription. An OK response
     * with a null purchase list falls through to the last branch and is only logged.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                Log.i(TAG, "New purchases: $purchases")
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i(TAG, "User canceled purchase")
            } else {
                Log.i(TAG, "Unknown error during purchase")
            }
        }

    @JvmStatic
    fun initialize(context: Context) {
        // Pending purchases are allowed. They reach handlePurchase but are skipped there, because
        // their state is not PURCHASED.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        Log.i(TAG, "Successfully initialized Google Play Billing Client")

        // The connection is asynchronous. Product details and purchases are fetched only from
        // onBillingSetupFinished, so a purchase attempt made before then finds productDetailsList
        // null.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Successfully connected to Google Play Billing")
                    getProductDetails()
                    checkPurchases()
                } else {
                    Log.e(TAG, "Failed to connect to Google Play Billing")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "Google Play Billing is disconnected")
            }
        })
    }

    @JvmStatic
    fun purchaseNoAdsSubscription(activity: Activity, listener: PurchaseListener) {
        // Only NO_ADS_SUBS_ID is queried, so the first product is the no-ads subscription. If the
        // details are null or the list is empty, the let block is skipped and the elvis branch
        // shows the failed-to-connect toast.
        productDetailsList
            ?.getOrNull(0)
            ?.let { productDetails ->
                purchasesListener = listener

                val productDetailsParams = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(
                            productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
                                ?: ""
                        )
                        .build()
                )

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .build()

                // An OK result only means the purchase screen opened. The outcome arrives later in
                // purchasesUpdatedListener.
                val billingResult = billingClient?.launchBillingFlow(activity, billingFlowParams)

                if (billingResult != null &&
                    billingResult.responseCode == BillingClient.BillingResponseCode.OK
                ) {
                    Log.i(TAG, "Successfully lunched billing flow")
                } else {
                    Log.e(TAG, "Failed to lunch billing flow")
                }
            } ?: Toast.makeText(
            activity,
            R.string.failed_to_connect_to_billing,
            Toast.LENGTH_SHORT
        ).show()
    }

    @JvmStatic
    fun setPurchaseListener(listener: PurchaseListener) {
        purchasesListener = listener
    }

    private fun getProductDetails() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(NO_ADS_SUBS_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()

        // On success the stored list is replaced. The list can still be empty, and in that case
        // purchaseNoAdsSubscription falls back to the toast.
        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Product details: $productDetailsList")
                this.productDetailsList = productDetailsList
            } else {
                Log.e(TAG, "Failed to get product details")
            }
        }
    }

    private fun checkPurchases() {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)

        // Lists the user's current subscriptions, so a restart restores isNoAdsSubscribed without
        // a new purchase.
        billingClient?.queryPurchasesAsync(queryPurchasesParams.build()) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Fetched purchases: $purchases")
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only purchases in the PURCHASED state change the flag or notify the listener; pending
        // ones are ignored.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "Handling porches for: ${purchase.products}")

            // Acknowledgement runs asynchronously and handling continues without waiting for it.
            // The flag and the listener are updated whatever the acknowledgement result turns out
            // to be.
            if (!purchase.isAcknowledged) {
                acknowledgePurchase(purchase)
            }

            for (productId in purchase.products) {
                if (productId == NO_ADS_SUBS_ID) {
                    isNoAdsSubscribed = true
                }
            }

            // Called once per handled purchase, whatever its product ids. This includes the
            // startup query from checkPurchases if a listener is already registered by then.
            purchasesListener?.onPurchase()
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)

        // acknowledgePurchase is itself callback-based, so the IO dispatcher only covers starting
        // the request. The result is logged from the callback.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build()) { result ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "Successfully acknowledge purchase")
                    } else {
                        Log.e(TAG, "Failed to acknowledge purchase")
                    }
                }
            }
        }
    }

    /**
     * The callback carries no data, so receivers read isNoAdsSubscribed for the resulting state.
     */
    interface PurchaseListener {
        fun onPurchase()
    }
}
