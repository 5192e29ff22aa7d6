package app.model.data.functions

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.BillingManager
import com.android.vending.billing.InAppBillingService
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject

/**
 * Stand-in for the app's server (callable functions that check purchase tokens with Google Play's
 * developer API and keep each user's subscription statuses): it holds the statuses in memory and
 * asks the store stand-in ([InAppBillingService.getSubscription]) about each purchase token, so only
 * a purchase the store holds gives a status. The caller is the signed-in Firebase user.
 */
class CallableFunctionsImpl : CallableFunctions {

    private val statuses = MutableLiveData<List<BillingManager>>()

    /** The user id each purchase token belongs to. */
    private val owners = HashMap<String, String>()

    /** The purchase tokens (with their sku) each user has registered. */
    private val registrations = HashMap<String, LinkedHashMap<String, String>>()

    override fun getAll(): LiveData<List<BillingManager>> = statuses

    @Synchronized
    override fun registerSubscription(sku: String, purchaseToken: String) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: run {
            Log.w(TAG, "registerSubscription: no signed-in user")
            return
        }
        if (InAppBillingService.getSubscription(sku, purchaseToken) == null) {
            Log.w(TAG, "registerSubscription: the store knows no purchase of $sku with this token")
            return
        }
        // The first account to register a token owns it; later ones see it as held elsewhere.
        owners.getOrPut(purchaseToken) { uid }
        registrations.getOrPut(uid) { LinkedHashMap() }[purchaseToken] = sku
        publish(uid)
    }

    @Synchronized
    override fun transferSubscription(sku: String, purchaseToken: String) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: run {
            Log.w(TAG, "transferSubscription: no signed-in user")
            return
        }
        if (InAppBillingService.getSubscription(sku, purchaseToken) == null) {
            Log.w(TAG, "transferSubscription: the store knows no purchase of $sku with this token")
            return
        }
        owners[purchaseToken] = uid
        registrations.getOrPut(uid) { LinkedHashMap() }[purchaseToken] = sku
        publish(uid)
    }

    /** Posts the user's statuses, each as the store reports its subscription now. */
    private fun publish(uid: String) {
        val list = ArrayList<BillingManager>()
        registrations[uid]?.forEach { (purchaseToken, sku) ->
            val subscription = InAppBillingService.getSubscription(sku, purchaseToken)?.let { JSONObject(it) }
                ?: return@forEach
            val expiry = subscription.getLong("expiryTimeMillis")
            val ownedHere = owners[purchaseToken] == uid
            list.add(
                BillingManager(
                    sku = sku,
                    purchaseToken = purchaseToken,
                    isAvailable = !ownedHere,
                    isEntitlementActive = ownedHere && System.currentTimeMillis() < expiry,
                    autoRenewing = subscription.getBoolean("autoRenewing"),
                    expiryTimeMillis = expiry
                )
            )
        }
        statuses.postValue(list)
    }

    private companion object {
        const val TAG = "CallableFunctions"
    }
}
