package app.model

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MediatorLiveData
import app.billing.PurchaseAckLogger
import app.data.FcmTokenUpdater
import app.data.LoadingState
import app.data.MemoryRepository
import app.subscriptions.SubscriptionRepository
import app.model.subscriptions.SubscriptionSaveTask
import c.b.a.a.b0
import c.b.a.a.c0
import c.b.a.a.d
import c.b.a.a.t
import com.google.android.gms.tasks.TaskExecutors
import com.android.billingclient.api.Purchase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.dalrarel.colorizememories.billing.BillingClientLifecycle

/**
 * Combines the stored subscriptions, the filters and the purchases reported by the billing
 * client into one list of subscriptions.
 */
class PurchaseViewModel(val authSource: LoadingState, val subscriptionStore: SubscriptionRepository, val filterSource: MemoryRepository, val billingLifecycle: BillingClientLifecycle) {

    /**
     * Marks loading and loads the signed-in user's document, handing it with the instance id
     * to a [FcmTokenUpdater].
     */
    fun saveInstanceId(instanceId: String) {
        authSource.isLoading.postValue(true)
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user nothing is fetched or updated, and loading is cleared.
        firebaseUser?.let {
            val db = FirebaseFirestore.getInstance()
                .collection("users")
                .document(firebaseUser.uid)
            val instanceFetcher =   db.get()
            val fcmInstaller = FcmTokenUpdater ( db, authSource, instanceId )
            instanceFetcher.addOnCompleteListener(TaskExecutors.MAIN_THREAD, fcmInstaller)
        } ?: authSource.isLoading.postValue(false)
    }



    /**
     * Subscriptions, updated from the subscription store, the filters and the billing purchases.
     */
    val subscriptions = MediatorLiveData<List<BillingManager>>().apply {
        addSource(subscriptionStore.subscriptions, SourceObserver<List<BillingManager>>(0, this@PurchaseViewModel)
        )
        addSource(filterSource.items, SourceObserver<List<BillingManager>>(1, this@PurchaseViewModel))
        addSource(billingLifecycle.purchases, PurchasesObserver<List<Purchase>>(this@PurchaseViewModel))
    }


    /**
     * Marks each subscription subscribed when some purchase's b() equals its sku, and returns true
     * if any flag flipped. Null purchases unsubscribe every entry; null subscriptions return
     * false. Example: A subscribed, B not, purchases [B] gives A false, B true, result true.
     */
    fun applyPurchases(subscriptions: List<BillingManager>?, purchases: List<Purchase>? ) : Boolean {
        var subscriptionChanged = false

        subscriptions?.let { fuel ->
            fuel.forEach {
                var purchaseToken = it.purchaseToken
                var subscribed = false

                // With several matches, the token of the last one is kept.
                purchases?.forEach {  purchase ->
                    if (it.sku == purchase.b()) {
                        subscribed = true

                        purchaseToken = purchase.a()
                    }
                }
                // Only modify objects when a change occurred.
                if (it.subscribed != subscribed) {
                    it.subscribed = subscribed
                    // A new token is written only together with a flag change.
                    it.purchaseToken = purchaseToken
                    subscriptionChanged = true
                }
            }

        }
        return subscriptionChanged
    }

    /**
     * Applies the current purchases to the given subscriptions, keeps subscribed ones that are
     * missing from the list, acknowledges purchase tokens and saves the result.
     */
    fun processPurchases(skuDetails: List<BillingManager>?) {

        val subscriptions = subscriptions.value
        val purchases = billingLifecycle.purchases.value
        val available = ArrayList<BillingManager>()

        // With no purchases, skuDetails keep their current flags and tokens.
        purchases?.let {
            applyPurchases(skuDetails, it)
        }

        skuDetails?.forEach { available.add(it)  }

        // Keeps a subscribed, available current entry when a purchase's b() and a() equal its sku
        // and token and skuDetails has no such sku. Example: current [A], skuDetails [B], purchase
        // A saves [B, A].
        purchases?.run {
            subscriptions?.forEach {
                if ( it.isAvailable && it.subscribed ) {
                    forEach { purchase ->
                        if (purchase.b() == it.sku && purchase.a() == it.purchaseToken) {
                            var bool = false
                            skuDetails?.forEach {  sub ->
                                if (sub.sku == it.sku) {
                                    bool = true
                                }
                            }
                            if (!bool) available.add(it)
                        }
                    }
                }
            }
        }


        skuDetails?.forEach {
            // Acknowledge every subscription that carries a purchase token.
            val purchaseToken = it.purchaseToken
            if (purchaseToken != null) {
                Log.d("BillingLifecycle", "acknowledgePurchase")
                val acknowledgeParams = c.b.a.a.a()
                acknowledgeParams.a = purchaseToken
                val billingClient = billingLifecycle.billingClient as d
                val listener = PurchaseAckLogger
                // Checks run in order; the first failure reports to PurchaseAckLogger and the
                // request for this token is not sent.
                if (!billingClient.a()) {
                    listener.a(t.l)
                } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                    c.f.b.b.i.n.a.b("BillingClient", "Please provide a valid purchase token.")
                    listener.a(t.i)
                } else if (!billingClient.m) {
                    listener.a(t.b)
                } else if (billingClient.e(b0(billingClient, acknowledgeParams, listener), 30000L, c0(listener)) == null) {
                    listener.a(billingClient.c())
                }
            }
        }
        // Saves on every call, whether or not any flag changed.
        subscriptionStore.executor.execute(
            SubscriptionSaveTask(subscriptionStore, available)
        )
    }

    companion object {
        @Volatile
        private var instance: PurchaseViewModel? = null

        // Arguments are used only on the first call; later calls return the existing instance.
        fun getInstance(authSource: LoadingState, subscriptionStore: SubscriptionRepository, filterSource: MemoryRepository, billingLifecycle: BillingClientLifecycle): PurchaseViewModel =
            instance ?: synchronized(this) {
                instance ?: PurchaseViewModel(authSource, subscriptionStore, filterSource, billingLifecycle).also { instance = it }
            }

    }
}
