/*
 * Derives display states from one BillingManager. Every check except Z also requires isAvailable()
 * to be false, so when Z holds all the others are false. The states can overlap: X holds whenever
 * V or Y holds, so a caller that picks one state should test V and Y before X. J stands apart as a
 * scan of a purchase list for one SKU.
 */
package c.f.e.s.f0;

import app.model.BillingManager;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The app's subscription state checks, read by the settings row (SettingsFragment) and its click
 * (SubscriptionPreferenceClickListener). "Held elsewhere" is {@link BillingManager#isAvailable()}:
 * the subscription belongs to another account of the app.
 */
public final class h_2 {
    private h_2() {
    }

    /** Account hold: a renewal payment failed and the content is withheld until it is fixed. */
    public static boolean U(final BillingManager subscription) {
        // U is the only check that requires isEntitlementActive() to be false, so it never
        // overlaps X, V or Y.
        return !subscription.isEntitlementActive() && subscription.isAccountHold() && !subscription.isAvailable();
    }

    /** Grace period: a renewal payment failed and the content is still granted while the store retries. */
    public static boolean V(final BillingManager subscription) {
        return subscription.isEntitlementActive() && subscription.isGracePeriod() && !subscription.isAvailable();
    }

    /** Current: the subscription grants its content on this account. */
    public static boolean X(final BillingManager subscription) {
        return subscription.isEntitlementActive() && !subscription.isAvailable();
    }

    /** Restore: cancelled (it will not renew) but still granting its content until it expires. */
    public static boolean Y(final BillingManager subscription) {
        // getAutoRenewing() being false marks the cancellation; an active entitlement that still
        // renews is reported by X, or by V during a grace period.
        return subscription.isEntitlementActive() && !subscription.getAutoRenewing() && !subscription.isAvailable();
    }

    /** Transfer required: the subscription is held by another account of the app. */
    public static boolean Z(final BillingManager subscription) {
        return subscription.isAvailable();
    }

    /** Whether one of this device's purchases is of the sku. */
    public static boolean J(final List<Purchase> purchases, final String sku) {
        // A null list counts as no match instead of throwing.
        if (purchases == null) {
            return false;
        }
        for (final Purchase purchase : purchases) {
            // equals is called on the sku argument, so a null sku throws NullPointerException once
            // the list has any element; the loop returns at the first match.
            if (sku.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }
}
