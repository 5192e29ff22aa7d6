/*
 * Logs the response code and debug message of every purchase acknowledgement result under one tag
 * and takes no other action, even on failure.
 */
package app.billing

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object PurchaseAckLogger : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Log.d("BillingLifecycle", "acknowledgePurchase: ${billingResult.responseCode} ${billingResult.debugMessage}")
    }
}
