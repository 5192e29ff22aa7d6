package com.dalrarel.colorizememories.billing

import android.app.Application
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.SingleLiveEvent
import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * This class manages the lifecycle of a [BillingClient] instance and queries purchases and
 * sku details.
 *
 * The instance is created and connected in ON_CREATE, purchases and sku details are queried
 * once the billing setup has finished, and the connection is closed in ON_DESTROY. The data is
 * exposed via its public [purchases], [skuDetails] and [purchaseUpdates] fields.
 */
class BillingClientLifecycle private constructor(
    private val application: Application
) : LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    companion object {
        private const val TAG = "BillingLifecycle"
        /**
         * The only SKU queried, so it is the only possible key in skuDetails.
         */
        private const val SKU_ADS = "subscription_monthly_ads_unlimited_restorations_13012021"

        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        /**
         * Double-checked locking: the volatile read avoids locking once created, and the second
         * check inside the lock stops two racing threads from each building an instance. The
         * Application passed after the first call is ignored.
         */
        fun getInstance(app: Application) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(app).also { INSTANCE = it }
            }
    }

    /**
     * The purchase event is observable. Only one event is sent even if there are multiple
     * observers.
     */
    val purchaseUpdates = SingleLiveEvent<List<Purchase>?>()

    /**
     * Purchases are observable. This list will be updated when the Billing Library
     * detects new or existing purchases. All observers
     * will be notified when the data changes so they may update the UI.
     */
    val purchases = MutableLiveData<List<Purchase>>()

    /**
     * SkuDetails for all known SKUs.
     */
    val skuDetails = MutableLiveData<Map<String, SkuDetails>>()

    /**
     * This is the billing reference.
     */
    lateinit var billingClient: BillingClient

    val connectionState = SingleLiveEvent<Int>()

    ///////////////////////////////////////////////////////////////////////////
    //
    // Create, start, and stop the Billing client.
    //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Create the BillingClient and start its connection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        Log.d(TAG, "ON_CREATE")

        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        billingClient = BillingClient.newBuilder(application.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Setup reports back through onBillingSetupFinished, which is where SKU details and
        // purchases are queried.
        if (!billingClient.isReady) {
            Log.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Log.d(TAG, "ON_DESTROY")
        if (billingClient.isReady) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once -- close the connection.
            billingClient.endConnection()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Billing client state.
    //
    ///////////////////////////////////////////////////////////////////////////
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(
            TAG, "onBillingSetupFinished: ${billingResult.responseCode} " +
                    "${billingResult.debugMessage}")
        // A failed setup is only logged; no query runs until a later connection succeeds.
        if(billingResult.responseCode == BillingResponseCode.OK) {
            Log.d(TAG, "querySkuDetails")
            // Notify the Application when the products' skuDetails are available.
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(SKU_ADS))
                .setType(SkuType.SUBS)
                .build()
            Log.i(TAG, "querySkuDetailsAsync")
            // SKU details arrive later in onSkuDetailsResponse, while purchases are read
            // synchronously below.
            billingClient.querySkuDetailsAsync(params, this)

            if (!billingClient.isReady) {
                Log.e(TAG, "queryPurchases: BillingClient is not ready")
            }

            Log.d(TAG, "queryPurchases: SUBS")
            val resultSubs = billingClient.queryPurchases(SkuType.SUBS)

            // Handle new subscription purchases.
            val purchases = resultSubs.purchasesList
            // Both branches forward the list; a null result is published as null rather than
            // skipped.
            if (purchases == null) {
                Log.i(TAG, "queryPurchases: null purchase list")
                processPurchases(null)
            } else {
                processPurchases(purchases)
            }
        }
    }

    /**
     * Starts the store's purchase flow (MainActivity calls it for BillingViewModel's buy events); its
     * outcome reaches [onPurchasesUpdated].
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        if (!billingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
        }
        val billingResult = billingClient.launchBillingFlow(activity, params)
        Log.d(TAG, "launchBillingFlow: BillingResponse ${billingResult.responseCode} ${billingResult.debugMessage}")
        return billingResult.responseCode
    }

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
        // Reconnects on every disconnect, and each successful setup repeats both queries.
        billingClient.startConnection(this)
    }

    /**
     * Receives the details of the queried SKUs.
     */
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        val responseCodeValue = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        // Response codes not listed here are dropped without logging.
        when (responseCodeValue) {
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR,
            BillingResponseCode.ERROR ->
                Log.e(TAG, "onSkuDetailsResponse: $responseCodeValue $debugMessage")

            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.USER_CANCELED,
            BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingResponseCode.ITEM_NOT_OWNED ->
                Log.wtf(TAG, "onSkuDetailsResponse: $responseCodeValue $debugMessage")

            BillingResponseCode.OK -> {
                Log.i(TAG, "onSkuDetailsResponse: $responseCodeValue $debugMessage")
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list")
                    // An OK result with no list still publishes an empty map so observers receive
                    // a value.
                    skuDetails.value = emptyMap()
                } else
                    skuDetails.value = HashMap<String, SkuDetails>().apply {
                        for (details in skuDetailsList) {
                            // Keyed by sku; if the same sku appears twice, the later entry wins.
                            put(details.sku, details)
                        }
                        Log.i(TAG, "onSkuDetailsResponse: count ${this.size}")
                    }
            }
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage")
        // Every outcome of a billing flow reaches the subscription screen (BillingViewModel.getSkuRestoreEvents).
        connectionState.value = responseCode
        // Only OK updates the purchase data; every other code is logged or ignored.
        when (responseCode) {
            BillingResponseCode.OK -> {
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list")
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }

            BillingResponseCode.USER_CANCELED -> {
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Update data sources from completed purchase tokens.
    //
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Send purchases to LiveData and log their acknowledgement status.
     */
    fun processPurchases(purchasesList: List<Purchase>?) {
        Log.d(TAG, "processPurchases: ${purchasesList?.size} purchase(s)")

        val currentPurchases = purchases.value
        // Compares with List equality, element by element. An unchanged list skips both LiveData
        // updates, so purchaseUpdates does not fire again. When no value is held yet this never
        // matches, so the first result is always published, even null.
        if (currentPurchases != null && purchasesList == currentPurchases) {
            Log.d(TAG, "processPurchases: Purchase list has not changed")
            return
        }
        // setValue must run on the main thread, so callers of this public method must be on it
        // too. The one-shot event is set before the observable list.
        purchaseUpdates.value = purchasesList
        purchases.value = purchasesList
        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList)
        }
    }

    private fun logAcknowledgementStatus(purchasesList: List<Purchase>) {
        // Counts are only logged; nothing here acknowledges a purchase.
        var ack_yes = 0
        var ack_no = 0
        purchasesList.forEach { purchase ->
            if (purchase.isAcknowledged) {
                ack_yes++
            } else {
                ack_no++
            }
        }
        Log.d(
            TAG,
            "logAcknowledgementStatus: acknowledged=$ack_yes unacknowledged=$ack_no"
        )
    }

}
