/*
 * Derives two views of one repository LiveData: a Boolean that is true when any subscription
 * passes h_2.X, and the list of those that pass. The write side sends each given purchase to
 * registerSubscription. On a click, it sends every current subscription that passes h_2.Z to
 * transferSubscription.
 */
package app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.model.BillingManager
import c.f.e.s.f0.h_2
import com.android.billingclient.api.Purchase
import com.dalrarel.colorizememories.ColorizeMemoriesApplication

/**
 * The subscription state: the user's subscriptions, whether they lift the ads and the free limits,
 * and the server calls that register and transfer them.
 */
class AdViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws unless the application object is the app's own Application subclass.
     */
    private val app = application as ColorizeMemoriesApplication

    /** The user's subscriptions: the stored statuses, merged with the server's and this device's purchases. */
    val subscriptions: LiveData<List<BillingManager>> = app.repository.subscriptions

    /**
     * Whether the user is a subscriber: true while a subscription grants its content on this
     * account. Ads are hidden and the free monthly limit is lifted then; false until shown otherwise.
     */
    val adsHidden: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Starts false, so observers get a value before the first list arrives.
        value = false
        // A null list makes null == true, which is false; an empty list makes any() false.
        addSource(subscriptions) { list -> value = list?.any { h_2.X(it) } == true }
    }

    /** The subscriptions that have been bought: those granting their content on this account. */
    fun getOffersForSale(): LiveData<List<BillingManager>> = MediatorLiveData<List<BillingManager>>().apply {
        // Each call builds a new mediator, and a null list becomes an empty one.
        addSource(subscriptions) { list -> value = list?.filter { h_2.X(it) } ?: emptyList() }
    }

    /** Registers this device's purchases to the signed-in user on the server (MainActivity calls it on purchase updates). */
    fun registerPurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            app.webDataSource.registerSubscription(purchase.sku, purchase.purchaseToken)
        }
    }

    /** The settings row of a subscription held by another account: moves it to this account. */
    fun onSubscriptionClicked() {
        // Uses only the value held now; before the first list arrives it is null and nothing is
        // sent.
        subscriptions.value?.forEach {
            val sku = it.sku
            val purchaseToken = it.purchaseToken
            // Rows lacking an sku or a token are skipped. Every matching row is sent, so several
            // may move at once.
            if (h_2.Z(it) && sku != null && purchaseToken != null) {
                Log.d("AdViewModel", "transferSubscription: $sku")
                app.webDataSource.transferSubscription(sku, purchaseToken)
            }
        }
    }
}
