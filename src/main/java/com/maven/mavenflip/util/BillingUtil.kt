/*
 * Wraps a Google Play BillingClient so callers can query products and subscriptions, launch a
 * purchase and check what the user owns, all through listener interfaces. Every client call goes
 * through onConnected, which starts a connection and runs the request once setup finishes. A
 * purchase stores the caller's OnPurchaseListener in a shared field. The client then reports the
 * outcome to onPurchasesUpdated, which acknowledges or consumes each completed purchase before
 * reporting success to that stored listener. Query and purchase failures are turned into
 * BillingError values.
 */
package com.maven.mavenflip.util

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.maven.mavenflip.R

class BillingUtil(private val context: Context) : PurchasesUpdatedListener {

    /**
     * Set by purchase and read by onPurchasesUpdated, so a later purchase call replaces the
     * listener that earlier flows report to.
     */
    var onPurchaseListener: OnPurchaseListener? = null
    /**
     * Registers this object as the purchase listener, so every launched flow ends in
     * onPurchasesUpdated; pending purchases are enabled and so can arrive with a non-PURCHASED
     * state.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()

    fun disconnect() {
        billingClient.endConnection()
    }

    interface OnQueryProductsListener {
        fun onQuerySuccess(products: List<SkuDetails>)
        fun onQueryFailure(billingError: BillingError)
    }

    interface OnPurchaseListener {
        fun onPurchaseSuccess(purchase: Purchase)
        fun onPurchaseFailure(billingError: BillingError)
    }

    /**
     * This function queries a single product.
     */

    fun queryProducts(sku: String, listener: OnQueryProductsListener) {
        // Wraps the single SKU in a one-element list and delegates to the list overload.
        queryProducts(arrayListOf(sku), listener)

    }

    /**
     * This function queries the in-app product details from Google Play.
     *
     */
    fun queryProducts(skuList: List<String>, listener: OnQueryProductsListener) {
        queryProductsForType(skuList, BillingClient.SkuType.INAPP) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A null detail list becomes an empty list, so success always receives a non-null
                // list.
                listener.onQuerySuccess(list ?: arrayListOf())
            } else {
                listener.onQueryFailure(
                    BillingError(billingResult.responseCode, billingResult.debugMessage)
                )
            }
        }
    }

    /**
     * This function queries the subscription.
     *
     */
    fun querySubscription(listener: OnQueryProductsListener) {
        val items: MutableList<String> = ArrayList()
        // The subscription SKU ids come from the products_array string array resource, not from
        // the caller.
        for (item in context.resources.getStringArray(R.array.products_array)) {
            items.add(item)
        }
        val skuDetailsResponseListener =
            SkuDetailsResponseListener { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener.onQuerySuccess(skuDetailsList ?: arrayListOf())
                } else {
                    listener.onQueryFailure(
                        BillingError(billingResult.responseCode, billingResult.debugMessage)
                    )
                }
            }
        queryProductsForType(items, BillingClient.SkuType.SUBS, skuDetailsResponseListener)
    }

    private fun queryProductsForType(
        skuList: List<String>,
        type: String,
        listener: SkuDetailsResponseListener
    ) {
        // Deferred until connection setup finishes, so results reach the listener asynchronously.
        onConnected {
            billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build(), listener
            )
        }
    }

    /**
     * This function runs the block once the billing client setup has finished.
     */
    private fun onConnected(block: () -> Unit) {
        // Starts a connection on every call, and each request waits for its own setup callback.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Runs the block when setup finishes, without checking the setup response code.
                block()
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * This function launches the Google Play billing flow for the product.
     */

    fun purchase(
        activity: Activity, product: SkuDetails, onPurchaseListener: OnPurchaseListener
    ) {
        // Stored before the flow starts so that onPurchasesUpdated can find the listener when the
        // result arrives.
        this.onPurchaseListener = onPurchaseListener
        onConnected {
            // Runs on the activity's UI thread because the setup callback that runs this block is
            // not tied to that activity.
            activity.runOnUiThread {
                billingClient.launchBillingFlow(
                    activity, BillingFlowParams.newBuilder().setSkuDetails(product).build()
                )
            }
        }
    }

    /**
     * Called by the billing client for flows started by purchase; an OK result may still hold
     * purchases in several states.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchaseList?.let { purchases ->
                for (purchase in purchases) {
                    // Purchases that are not PURCHASED, such as pending ones, are skipped and
                    // trigger no callback.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue
                    }
                    if (purchase.skus[0] == BillingClient.SkuType.SUBS) {
                        acknowledgePurchase(purchase) {
                            onPurchaseListener?.onPurchaseSuccess(purchase)
                        }
                    } else {
                        consumePurchase(purchase) { consumeResult: BillingResult, purchaseToken: String ->
                            onPurchaseListener?.onPurchaseSuccess(purchase)
                        }
                    }
                }
            }
        } else {
            // Any non-OK result, including a user cancel, reaches the stored listener as a
            // BillingError.
            onPurchaseListener?.onPurchaseFailure(
                BillingError(billingResult.responseCode, billingResult.debugMessage)
            )
        }
    }

    private fun acknowledgePurchase(
        purchase: Purchase, callback: AcknowledgePurchaseResponseListener
    ) {

        onConnected {
            // If the purchase is already acknowledged, no acknowledge call is made, so the
            // callback, and with it onPurchaseSuccess, never fires.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams, callback
                )
            }
        }
    }


    /**
     * One interface serves both ownership queries; each query calls only its own method.
     */
    interface OnQueryPurchaseListener {
        fun hasSubscription(result: Boolean)
        fun getPurchaseProducts(listSku: List<Purchase?>)
    }

    fun getProductsOwned(callback: OnQueryPurchaseListener) {
        onConnected {
            // Only purchases in the PURCHASED state are passed on, so pending ones are left out.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _: BillingResult, listSku: List<Purchase> ->
                callback.getPurchaseProducts(listSku.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
            }
        }

    }

    fun hasSubscriptions(callback: OnQueryPurchaseListener) {
        onConnected {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _: BillingResult, listSku: List<Purchase> ->
                callback.hasSubscription(listSku.any { it.purchaseState == Purchase.PurchaseState.PURCHASED })
            }
        }

    }


    /**
     * This function consumes the purchase and make it able to purchase again.
     */
    private fun consumePurchase(
        purchase: Purchase, callback: ConsumeResponseListener
    ) {
        // Returns before connecting if the purchase is not completed, so the callback is never
        // invoked in that case.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        onConnected {
            val consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // Consuming the token frees the in-app product to be bought again.
            billingClient.consumeAsync(consumeParams, callback)
        }
    }
}
