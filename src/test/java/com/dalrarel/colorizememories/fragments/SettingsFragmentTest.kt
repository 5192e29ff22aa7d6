/*
 * Exercises the settings screen: each row's intent or toast, and the subscription row's title,
 * summary, selectability and click for every billing state. openSettings() starts MainActivity,
 * selects the settings tab, and waits until the ad view model has published a subscription list;
 * every check relies on that list. store() writes billing states through the app's own
 * subscription store and waits until they come back through the view model, so a row is read only
 * after it has updated. freshProcess() resets the billing service and the app's singletons before
 * and after each test, so no state carries over.
 */
package com.dalrarel.colorizememories.fragments

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper.getMainLooper
import android.text.format.DateUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import app.data.MemoryRepository
import app.model.BillingManager
import app.model.PurchaseViewModel
import app.model.data.functions.CallableFunctions
import app.model.subscriptions.SubscriptionSaveTask
import app.subscriptions.SubscriptionRepository
import app.viewmodel.AdViewModel
import com.android.vending.billing.InAppBillingService
import com.dalrarel.colorizememories.*
import com.dalrarel.colorizememories.billing.BillingClientLifecycle
import com.dalrarel.colorizememories.data.disk.db.AppDatabase
import com.google.firebase.auth.FirebaseAuth
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * The product id used by the billing service, by every stored state and by the store page link
     * below.
     */
    private val sku = "subscription_monthly_ads_unlimited_restorations_13012021"
    private lateinit var activity: MainActivity
    /**
     * These are getters, so each read looks up the current activity's view model, application and
     * shown fragment. activity is replaced in every test.
     */
    private val ads get() = ViewModelProvider(activity)[AdViewModel::class.java]
    private val app get() = activity.application as ColorizeMemoriesApplication
    private val screen get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    /**
     * Formats a string resource with its arguments, as the screen does, so expected texts match
     * exactly.
     */
    private fun s(id: Int, vararg args: Any) = activity.getString(id, *args)

    /** A new process each time: the store holds nothing, the app's singletons are built again. */
    @Before
    @After
    fun freshProcess() {
        // Empties the service's purchases and nulls each cached singleton, private ones through
        // reflection. The next activity then builds new ones against an empty store.
        InAppBillingService.clearPurchases()
        CallableFunctions.INSTANCE = null
        AppDatabase.instance = null
        listOf(BillingClientLifecycle::class.java to "INSTANCE", PurchaseViewModel::class.java to "instance",
            SubscriptionRepository::class.java to "instance", MemoryRepository::class.java to "instance")
            .forEach { (c, name) -> c.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    }

    /**
     * Polls for up to 200 rounds. Each round idles the looper 10 ms, checks the condition, and
     * sleeps 10 ms of real time if the condition is false, so background threads can progress. any
     * returns true at the first round that passes, and false after all 200 fail.
     */
    private fun waitFor(condition: () -> Boolean) = (1..200).any {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
        condition().also { done -> if (!done) Thread.sleep(10) }
    }

    private fun openSettings(): SettingsFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the tab is what swaps the settings screen in.
        activity.binding!!.bottomNavigation.selectedItemId = R.id.settings
        // The subscription list stays null until it is first published. Waiting for it means the
        // rows already reflect the stored state.
        assertTrue(waitFor { screen is SettingsFragment && ads.subscriptions.value != null })
        return screen as SettingsFragment
    }

    /** Stores as the app does; waits for the row's source to publish it. */
    private fun store(vararg status: BillingManager) {
        val repo = app.repository.subscriptionStore
        // Runs the save on the store's own executor, the path the app takes.
        repo.executor.execute(SubscriptionSaveTask(repo, status.toList()))
        // primaryKey is set on save, so it is zeroed before comparing with the given states.
        assertTrue(waitFor { ads.subscriptions.value?.map { it.copy(primaryKey = 0) } == status.toList() })
    }

    private fun nextStarted() = shadowOf(activity).nextStartedActivity
    /**
     * Pairs the action with the data string, so one assertion checks both.
     */
    private fun viewed() = nextStarted().let { it.action to it.dataString }

    @Test
    fun rowsStartTheirIntentsOrToast() {
        val settings = openSettings()
        val nav = activity.binding!!.bottomNavigation
        // The bottom bar is hidden while settings are shown and comes back after back is pressed.
        assertEquals(View.GONE, nav.visibility)
        fun click(key: String) = settings.findPreference<Preference>(key)!!.performClick()

        // nothing here can open a link: a toast, nothing started
        click("rate")
        assertEquals(s(R.string.settings_resource_cannot_be_opened), ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())

        // Registers one handler activity for chooser, mailto and https intents. From here on, the
        // rows resolve their intents instead of toasting.
        val pm = shadowOf(activity.packageManager)
        val handler = ComponentName("org.example", "org.example.Handler")
        pm.addActivityIfNotPresent(handler)
        for ((action, scheme) in listOf(Intent.ACTION_CHOOSER to null, Intent.ACTION_SENDTO to "mailto", Intent.ACTION_VIEW to "https")) {
            pm.addIntentFilterForActivity(handler, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); scheme?.let(::addDataScheme) })
        }
        val storeUrl = s(R.string.app_google_play_url)
        click("share")
        val chooser = nextStarted()
        // The chooser wraps an ACTION_SEND that carries the store url as plain text.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "text/plain", storeUrl),
            listOf(chooser.action, send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
        click("feedback")
        val mail = nextStarted()
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", s(R.string.feedback_email)),
            listOf(mail.action, mail.dataString) + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!)
        val privacy = s(R.string.privacy_policy_link)
        // With a handler present, rate now opens the store url, and tos and privacy policy open
        // their links.
        for ((key, url) in listOf("rate" to storeUrl, "tos" to s(R.string.terms_of_service_link), "privacy_policy" to privacy)) {
            click(key)
            assertEquals(Intent.ACTION_VIEW to url, viewed())
        }

        // the version row: version name and the signed-in user's id
        val summary = settings.findPreference<Preference>("misc")!!.summary.toString()
        // The summary must start with the version title and 1.0, then ID and the signed-in
        // Firebase user's uid, each line ending in a newline. More text may follow.
        assertTrue(summary, summary.startsWith("${s(R.string.pref_title_version)}: 1.0\nID: ${FirebaseAuth.getInstance().currentUser!!.uid}\n"))

        // Back leaves settings, and the bar shows again.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(getMainLooper()).idle()
        assertEquals(View.VISIBLE, nav.visibility)
    }

    @Test
    fun subscriptionRowFollowsEachState() {
        // bought on this device: registered with the server, it comes back stored as current
        InAppBillingService.setPurchase(sku, "t")
        // The purchase is set before the activity starts, so the first billing query finds it.
        val row = openSettings().findPreference<Preference>("subscription")!!
        val current = s(R.string.subscription_option_message_current)
        assertTrue(waitFor { row.title?.toString() == current })

        // The expiry is three days ahead. It is formatted as the screen does: minute resolution,
        // relative wording up to a week.
        val expiry = System.currentTimeMillis() + 3 * DateUtils.DAY_IN_MILLIS
        val time = DateUtils.getRelativeDateTimeString(activity, expiry, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0)
        val until = s(R.string.subscription_expiry_date, time)
        val restore = s(R.string.restore_message_with_date, time)
        val grace = s(R.string.subscription_option_message_grace_period)
        // Builds a state with every flag false except renewal, unless given. All states share the
        // sku, the token and the expiry.
        fun status(active: Boolean = false, renews: Boolean = true, grace: Boolean = false, hold: Boolean = false, elsewhere: Boolean = false) =
            BillingManager(sku = sku, purchaseToken = "t", isEntitlementActive = active, autoRenewing = renews,
                isGracePeriod = grace, isAccountHold = hold, isAvailable = elsewhere, expiryTimeMillis = expiry)
        // title to summary ("*": does not renew); selectable unless the summary is the expiry date
        val cases = listOf(
            status(hold = true) to (s(R.string.subscription_option_message_account_hold) to s(R.string.account_hold_message)),
            status(active = true, hold = true) to (current to until),
            status(active = true, grace = true) to (grace to s(R.string.grace_period_message)),
            // grace comes first for the title, restore first for the message
            status(active = true, grace = true, renews = false) to ("$grace*" to restore),
            status(active = true, renews = false) to ("${s(R.string.subscription_option_message_restore)}*" to restore),
            status() to (s(R.string.subscription_option_message) to until),
            status(active = true, elsewhere = true) to
                (s(R.string.subscription_option_message_transfer_required) to s(R.string.subscription_transfer_required)))
        // Each state is stored alone and the row is read back. Title and summary must match as a
        // pair.
        for ((state, text) in cases) {
            store(state)
            assertEquals(text, row.title.toString() to row.summary.toString())
            // A row whose summary is the plain expiry date is not selectable. Every other state
            // can be clicked.
            assertEquals(text.second != until, row.isSelectable)
        }

        // held elsewhere: the click transfers it here (no store page); the row then shows it current
        row.performClick()
        assertTrue(waitFor { row.title?.toString() == current })
        assertNull(nextStarted())

        // bought on this device: the click opens the store's page of the subscription
        store(status(hold = true))
        // The hold state belongs to this device, because the purchase with token t is still set.
        row.performClick()
        shadowOf(getMainLooper()).idle()
        // The store's account subscriptions page. With a sku and package, it opens that one
        // subscription.
        val page = "https://play.google.com/store/account/subscriptions"
        assertEquals(Intent.ACTION_VIEW to "$page?sku=$sku&package=${activity.packageName}", viewed())
        // no longer bought on this device (billing client update): the subscriptions page
        app.billingClientLifecycle.processPurchases(emptyList())
        row.performClick()
        assertEquals(Intent.ACTION_VIEW to page, viewed())

        // none: the row opens the subscription screen
        store()
        row.performClick()
        assertTrue(waitFor { screen is SubscriptionFragment })
    }
}
