/*
 * Exposes the billing client lifecycle's LiveData unchanged and adds two event streams.
 * startPurchase is the only logic: it turns the stored details of one fixed SKU into
 * BillingFlowParams.
 */
package app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.SingleLiveEvent
import com.android.billingclient.api.BillingFlowParams
import com.dalrarel.colorizememories.ColorizeMemoriesApplication

/**
 * The purchase side of the subscription screen: the billing client's SKU details and purchases, the
 * buy events that MainActivity turns into the store's billing flow, the outcome of each flow, and
 * the events that open the store's subscription page.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws unless the application object is the app's own Application subclass.
     */
    private val billingClientLifecycle = (application as ColorizeMemoriesApplication).billingClientLifecycle

    /** This device's purchases. */
    @JvmField
    val purchases = billingClientLifecycle.purchases

    /** The details of the subscription products, by SKU. */
    val skuDetails = billingClientLifecycle.skuDetails

    /** Opens the store's subscription page: the subscription's SKU, or null for the list of all. */
    @JvmField
    val messageEvents = SingleLiveEvent<String?>()

    /** A billing flow to start: MainActivity hands it to BillingClientLifecycle.launchBillingFlow. */
    val buyEvents = SingleLiveEvent<BillingFlowParams>()

    /** The response code of each billing flow, whatever its outcome. */
    fun getSkuRestoreEvents(): LiveData<Int> = billingClientLifecycle.connectionState

    /** Asks for the billing flow of the monthly subscription; called on the main thread. */
    fun startPurchase() {
        // The details are missing until the SKU query has returned, or when the store lacks this
        // SKU. Then only an error is logged and no event fires.
        val details = skuDetails.value?.get(SKU) ?: run {
            Log.e(TAG, "Could not find SkuDetails to make purchase.")
            return
        }
        // Uses setValue, so this must run on the main thread; MainActivity picks the params up
        // from there.
        buyEvents.value = BillingFlowParams.newBuilder().setSkuDetails(details).build()
    }

    private companion object {
        const val TAG = "Billing"
        /**
         * The one SKU that startPurchase looks up in skuDetails.
         */
        const val SKU = "subscription_monthly_ads_unlimited_restorations_13012021"
    }
}
