/*
 * Routes a subscription preference click down one of two paths chosen by h_2.Z on the billing
 * manager. One path hands the click to the ad view model. The other checks the billing view
 * model's current purchases for the monthly subscription id and sends an event.
 */
package app.picture;

import android.util.Log;

import androidx.preference.Preference;

import app.model.BillingManager;
import app.viewmodel.AdViewModel;
import app.viewmodel.BillingViewModel;

import c.f.e.s.f0.h_2;

import com.dalrarel.colorizememories.fragments.SettingsFragment;

import java.util.List;

public final class SubscriptionPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final BillingManager billingManager;
    public final SettingsFragment fragment;
    public final List items;

    public SubscriptionPreferenceClickListener(BillingManager billingManager, SettingsFragment settingsFragment, List list) {
        this.billingManager = billingManager;
        this.fragment = settingsFragment;
        this.items = list;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // When h_2.Z returns true, only onSubscriptionClicked runs and no purchase check or
        // billing event happens.
        if (h_2.Z(this.billingManager)) {
            ((AdViewModel) this.fragment.subscriptionViewModel.getValue()).onSubscriptionClicked();
        } else {
            BillingViewModel billingViewModel = (BillingViewModel) this.fragment.purchaseViewModel.getValue();
            // When this check is true, an event carrying the subscription id is sent. Otherwise
            // setValue(null) is sent instead.
            boolean value = h_2.J(billingViewModel.purchases.getValue(), "subscription_monthly_ads_unlimited_restorations_13012021");
            // Logs the check result under the Billing tag so either outcome can be traced.
            Log.d("Billing", "hasSubscription: " + value);
            if (value) {
                billingViewModel.messageEvents.postValue("subscription_monthly_ads_unlimited_restorations_13012021");
            } else {
                billingViewModel.messageEvents.setValue(null);
            }
        }
        // Both branches consume the click, so the preference framework does no further handling.
        return true;
    }
}
