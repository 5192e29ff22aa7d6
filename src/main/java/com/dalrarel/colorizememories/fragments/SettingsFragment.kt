package com.dalrarel.colorizememories.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import app.picture.SubscriptionNavigationListener
import app.picture.SubscriptionPreferenceClickListener
import app.viewmodel.AdViewModel
import app.viewmodel.AuthViewModel
import app.viewmodel.BillingViewModel

import c.f.e.s.f0.h_2

import com.google.firebase.analytics.FirebaseAnalytics
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R

class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Scoped to the host activity through activityViewModels, so it is the same instance the
     * activity and its other fragments get; here it only supplies the current user for the about
     * summary.
     */
    private val accountViewModel: AuthViewModel by activityViewModels()
    /**
     * Kept as a Lazy rather than a delegated property, so callers resolve the shared
     * activity-scoped instance through value; nothing is created until the first access.
     */
    @JvmField val subscriptionViewModel: Lazy<AdViewModel> = activityViewModels()
    @JvmField val purchaseViewModel: Lazy<BillingViewModel> = activityViewModels()


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Follows the steps of setPreferencesFromResource: inflate the whole XML, then choose the
        // root the fragment will show.
        val pm = preferenceManager ?: throw RuntimeException(
            "This should be called after super.onCreate.")
        val context = requireContext()
        val prefRoot = pm.inflateFromResource(context, R.xml.preferences, null)
        var preferenceScreen: Preference? = prefRoot
        when (rootKey) {
            null -> {
                // Use the Preference set as the root of the Fragment.
            }
            else -> {
                // A non-null rootKey must name a nested PreferenceScreen in the inflated tree; a
                // missing key or a preference of any other type ends in the exception below.
                preferenceScreen = prefRoot.findPreference<Preference>(rootKey)
                if (preferenceScreen !is PreferenceScreen) {
                    throw IllegalArgumentException("Preference object with key $rootKey" +
                            " is not a PreferenceScreen")
                }
            }
        }
        this.preferenceScreen = preferenceScreen as PreferenceScreen
        val sharePreference = findPreference<Preference>("share")
        if (sharePreference != null) {
            // The icon is forced to non-null, so the share entry in the XML must declare one; the
            // tint is applied to the drawable the preference already holds.
            sharePreference.icon!!.apply {
                setTint(requireContext().getColor(android.R.color.black))
            }
            sharePreference.setOnPreferenceClickListener {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT,
                        resources.getString(R.string.app_google_play_url))
                    type = "text/plain"
                }
                // Wrapping the send intent in a chooser makes the system show its app picker every
                // time rather than reusing a default share target.
                val shareIntent = Intent.createChooser(intent, null)
                // resolveActivity returns null when no installed activity can take the intent;
                // without this check startActivity would throw ActivityNotFoundException.
                if (shareIntent.resolveActivity(sharePreference.context.packageManager) != null) {
                    startActivity(shareIntent)
                } else {
                    Toast.makeText(sharePreference.context,
                        getString(R.string.settings_resource_cannot_be_opened),
                        Toast.LENGTH_LONG).show()
                }
                // Returning true marks the click as handled; the rate, feedback, terms and privacy
                // handlers below end the same way.
                true
            }
        }

        val ratePreference = findPreference<Preference>("rate")
        if (ratePreference != null) {
            ratePreference.setOnPreferenceClickListener {
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(resources.getString(R.string.app_google_play_url))
                }
                if (intent.resolveActivity(ratePreference.context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(ratePreference.context,
                        getString(R.string.settings_resource_cannot_be_opened),
                        Toast.LENGTH_LONG).show()
                }
                true
            }
        }
        val feedbackPreference = findPreference<Preference>("feedback")
        if (feedbackPreference != null) {
            feedbackPreference.setOnPreferenceClickListener {
                // ACTION_SENDTO with a bare mailto: URI limits the targets to email apps, and the
                // recipient comes from EXTRA_EMAIL instead of the URI.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    putExtra(Intent.EXTRA_EMAIL,
                        arrayOf(resources.getString(R.string.feedback_email)))
                    putExtra(Intent.EXTRA_SUBJECT, "Colorize Memories Feedback")
                    putExtra(Intent.EXTRA_TEXT,
                        resources.getString(R.string.write_here_your_feedback))
                    data = Uri.parse("mailto:")
                }
                if (intent.resolveActivity(feedbackPreference.context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(feedbackPreference.context,
                        getString(R.string.settings_resource_cannot_be_opened),
                        Toast.LENGTH_LONG).show()
                }
                true
            }
        }

        val tosPreference = findPreference<Preference>("tos")
        if (tosPreference != null) {
            tosPreference.setOnPreferenceClickListener {
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(resources.getString(R.string.terms_of_service_link))
                }
                if (intent.resolveActivity(tosPreference.context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(tosPreference.context,
                        getString(R.string.settings_resource_cannot_be_opened),
                        Toast.LENGTH_LONG).show()
                }
                true
            }
        }

        val privacyPolicyPreference = findPreference<Preference>("privacy_policy")
        if (privacyPolicyPreference != null) {
            privacyPolicyPreference.setOnPreferenceClickListener {
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(resources.getString(R.string.privacy_policy_link))
                }
                if (intent.resolveActivity(privacyPolicyPreference.context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(privacyPolicyPreference.context,
                        getString(R.string.settings_resource_cannot_be_opened),
                        Toast.LENGTH_LONG).show()
                }
                true
            }
        }
        val aboutPreference = findPreference<Preference>("misc")
        if (aboutPreference != null) {
            val title = resources.getString(R.string.pref_title_version)
            // On NameNotFoundException the version falls back to an empty name, so the summary
            // still builds as the title followed by a colon.
            val versionName = try {
                requireContext().packageManager.getPackageInfo(
                    requireContext().packageName,
                    0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
            val version = "$title: $versionName\n"
            // With no signed-in user, string interpolation of the null uid puts the literal text
            // null into the summary.
            val id =
                "ID: ${accountViewModel.currentUser.getValue()?.uid}\n\n"
            val copyright = resources.getString(R.string.pref_mccm_copyright)
            aboutPreference.setSummary(version + id + copyright)
        }
        // The observer is bound to the fragment's lifecycle, and every emission rewrites the
        // subscription entry's listener, title and summary.
        subscriptionViewModel.value.subscriptions.observe(this, {
            // A null or empty list makes the entry a navigation trigger; the listener receives the
            // list as it came, which may be null.
            if (it == null || it.isEmpty()) {
                val subscribePreference = findPreference<Preference>("subscription")
                if (subscribePreference != null) {
                    subscribePreference.setOnPreferenceClickListener(
                        SubscriptionNavigationListener(
                            this,
                            it
                        )
                    )
                }
            } else {
                // Only entries whose sku equals the one hard-coded SKU change the entry; if
                // several match, each one overwrites the title and summary, so the last one in the
                // list wins.
                for (sub in it) {
                    if (sub.sku == "subscription_monthly_ads_unlimited_restorations_13012021") {
                        val subscribePreference = findPreference<Preference>("subscription")
                        if (subscribePreference != null) {
                            // The checks are tried in order and the first that returns true picks
                            // the title string, so their order matters when more than one could be
                            // true; the generic message is used when none is.
                            val expiresString = when {
                                h_2.U(sub) -> resources.getString(R.string.subscription_option_message_account_hold)
                                h_2.V(sub) -> resources.getString(R.string.subscription_option_message_grace_period)
                                h_2.Y(sub) -> resources.getString(R.string.subscription_option_message_restore)
                                h_2.Z(sub) -> resources.getString(R.string.subscription_option_message_transfer_required)
                                h_2.X(sub) -> resources.getString(R.string.subscription_option_message_current)
                                else -> resources.getString(R.string.subscription_option_message)
                            }
                            // Titles of subscriptions that do not renew automatically get an asterisk
                            val autoRenewing = if (sub.autoRenewing) expiresString else "$expiresString*"

                            // The expiry is formatted with minute resolution; when it is less than
                            // a week away the text is relative with a time, and otherwise it is an
                            // absolute date.
                            val time: CharSequence = DateUtils.getRelativeDateTimeString(requireContext(),
                                sub.expiryTimeMillis,
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.WEEK_IN_MILLIS,
                                0)

                            // The checks here run in a different order from the title's, and X has
                            // no branch, so a subscription that only passes X gets an empty
                            // message.
                            val message = when {
                                h_2.Y(sub) -> {
                                    resources.getString(R.string.restore_message_with_date,
                                        time)
                                }
                                h_2.V(sub) -> {
                                    resources.getString(R.string.grace_period_message)
                                }
                                h_2.U(sub) -> {
                                    resources.getString(R.string.account_hold_message)
                                }
                                h_2.Z(sub) -> {
                                    resources.getString(R.string.subscription_transfer_required)
                                }
                                else -> {
                                    ""
                                }
                            }

                            // An empty message means no action is offered: the summary shows the
                            // expiry date and the entry stops taking clicks. In every other case
                            // the entry takes clicks and gets a listener bound to this
                            // subscription and to the full list.
                            val altMessage: CharSequence = if (message.isEmpty()) {
                                resources.getString(R.string.subscription_expiry_date,
                                    time).also {
                                    subscribePreference.isSelectable = false
                                }
                            } else {
                                subscribePreference.isSelectable = true
                                subscribePreference.setOnPreferenceClickListener(
                                    SubscriptionPreferenceClickListener(
                                        sub, this, it))
                                message
                            }
                            subscribePreference.setTitle(autoRenewing)
                            subscribePreference.setSummary(altMessage)
                        }
                    }
                }
            }
        })
    }

    /**
     * Undoes the hiding done in onViewCreated, so the activity's bottom navigation is visible
     * again once this fragment leaves.
     */
    override fun onDetach() {
        super.onDetach()
        (activity as MainActivity).binding?.bottomNavigation.let {
            it?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on every resume, so returning to the screen from another app or activity logs a new
     * screen view.
     */
    override fun onResume() {
        super.onResume()
        ColorizeMemoriesApplication.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to "SettingsFragment"))

    }

    /**
     * Hides the activity's bottom navigation once the preference list's view exists; the cast
     * assumes the host activity is MainActivity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).binding?.bottomNavigation.let {
            it?.visibility = View.GONE
        }

    }

}
