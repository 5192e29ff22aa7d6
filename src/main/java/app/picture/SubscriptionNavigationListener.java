/*
 * Opens the subscription screen when a settings preference is clicked, by asking the settings
 * fragment's hosting activity to swap in a new SubscriptionFragment.
 */
package app.picture;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.dalrarel.colorizememories.MainActivity;
import com.dalrarel.colorizememories.fragments.SettingsFragment;
import com.dalrarel.colorizememories.fragments.SubscriptionFragment;

import java.util.List;

public final class SubscriptionNavigationListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final List items;

    public SubscriptionNavigationListener(SettingsFragment settingsFragment, List list) {
        this.fragment = settingsFragment;
        this.items = list;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // getActivity returns null when the fragment is detached; the click is then still consumed
        // but nothing opens.
        FragmentActivity activity = this.fragment.getActivity();
        // The cast means any host other than MainActivity throws ClassCastException here.
        if (activity != null) {
            ((MainActivity) activity).replaceFragment(new SubscriptionFragment());
        }
        // Returning true tells the preference framework the click was handled.
        return true;
    }
}
