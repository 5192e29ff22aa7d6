package app.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A subscription status (the app's `Subscription`): one subscription of the signed-in user as the
 * app's server reports it, with what this device's purchases add. Room stores it in the table
 * `subscriptions`; the state checks of [c.f.e.s.f0.h_2] read it.
 */
@Entity(tableName = "subscriptions")
data class BillingManager(
    @PrimaryKey(autoGenerate = true)
    var primaryKey: Int = 0,
    var sku: String? = null,
    var purchaseToken: String? = null,
    /** Bought on this device: one of this device's purchases carries the sku (and its token). */
    var subscribed: Boolean = false,
    /** Held by another account of the app: the server offers it for transfer to this one. */
    var isAvailable: Boolean = false,
    /** The subscription grants its content now. */
    var isEntitlementActive: Boolean = false,
    /** The store renews it at expiry. */
    var autoRenewing: Boolean = false,
    /** End of the paid period. */
    var expiryTimeMillis: Long = 0,
    /** A renewal payment failed and the store still grants the content while it retries. */
    var isGracePeriod: Boolean = false,
    /** A renewal payment failed and the content is withheld until it is fixed. */
    var isAccountHold: Boolean = false
) {
    /** The server's message with the user's subscription statuses (FCM data `currentStatus`). */
    data class Subscription(val subscriptions: List<BillingManager>?)
}
