/*
 * Declares the three server operations the view models use. getAll feeds the subscription list;
 * registerSubscription and transferSubscription each send one sku and token pair. INSTANCE holds a
 * shared implementation and is null until assigned.
 */
package app.model.data.functions

import androidx.lifecycle.LiveData
import app.model.BillingManager

/**
 * The app's server side (the app's `MemoryDao`): keeps each user's subscription statuses, checking
 * every purchase token with the store. [CallableFunctionsImpl] is the stand-in for it.
 */
interface CallableFunctions {

    /** The signed-in user's subscription statuses as the server last reported them. */
    fun getAll(): LiveData<List<BillingManager>>

    /** Registers a purchase of this device to the signed-in user. */
    fun registerSubscription(sku: String, purchaseToken: String)

    /** Moves a subscription held by another account to the signed-in user. */
    fun transferSubscription(sku: String, purchaseToken: String)

    companion object {
        // Volatile, so an instance assigned on one thread is seen by the others.
        @Volatile
        var INSTANCE: CallableFunctions? = null
    }
}
