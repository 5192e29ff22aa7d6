/*
 * Drives the subscription flow under Robolectric. Each test launches MainActivity, waits until
 * BillingViewModel has both SKU details and purchases, and reaches SubscriptionFragment either
 * through the free cloud quota or by replacing the fragment directly. buy() taps the button and
 * answers the sign-in activity with RESULT_OK. What InAppBillingService was given then decides the
 * result: with nothing set it ends in USER_CANCELED, and with a purchase set it ends OK, with the
 * purchase acknowledged, stored and ads hidden. View models are looked up from the current
 * activity on every access, and shared static state and tables are wiped around each test.
 */
package com.dalrarel.colorizememories.billing

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.data.MemoryRepository
import app.model.PurchaseViewModel
import app.model.User
import app.model.data.functions.CallableFunctions
import app.subscriptions.SubscriptionRepository
import app.viewmodel.AdViewModel
import app.viewmodel.BillingViewModel
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.vending.billing.InAppBillingService
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.MainActivity
import com.dalrarel.colorizememories.R
import com.dalrarel.colorizememories.data.disk.db.AppDatabase
import com.dalrarel.colorizememories.fragments.PictureLoaderFragment
import com.dalrarel.colorizememories.fragments.SubscriptionFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    /**
     * This is the product id passed to InAppBillingService.setPurchase and later expected on the
     * stored subscription row.
     */
    private val sku = "subscription_monthly_ads_unlimited_restorations_13012021"
    private lateinit var activity: MainActivity
    /**
     * These are getters, not stored values, so each access resolves against the activity that
     * start() assigned. They may only be used after start().
     */
    private val ads get() = ViewModelProvider(activity)[AdViewModel::class.java]
    private val billing get() = ViewModelProvider(activity)[BillingViewModel::class.java]
    /**
     * This is whatever fragment the container holds right now; the !! fails the test if the
     * container is empty.
     */
    private val screen get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    /** Each test starts unpaid: the store holds nothing, nothing is stored, the app's singletons are built anew. */
    @Before
    @After
    fun freshProcess() {
        InAppBillingService.clearPurchases()
        CallableFunctions.INSTANCE = null
        // This runs only when AppDatabase.instance is non-null, so a test that never opened the
        // database skips the DELETE.
        AppDatabase.instance?.run { openHelper.writableDatabase.execSQL("DELETE FROM subscriptions") }
        // The fields are private statics, so reflection opens them. The first null passed to set
        // is the receiver, which a static field ignores. Running as both @Before and @After also
        // leaves clean state for the next test class in the same JVM.
        listOf(BillingClientLifecycle::class.java to "INSTANCE", PurchaseViewModel::class.java to "instance",
            SubscriptionRepository::class.java to "instance", MemoryRepository::class.java to "instance")
            .forEach { (c, name) -> c.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    }

    /**
     * Advances the main looper by 10 ms, checks the condition, then sleeps 10 ms so background
     * work can post back. It returns false after 200 rounds instead of failing, and leaves the
     * assertion to the caller.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both values must be non-null before any test touches the buy button; an empty purchases
        // list still counts as loaded.
        assertTrue(waitFor { billing.skuDetails.value != null && billing.purchases.value != null })
    }

    /** Taps buy; the anonymous user signs in with Google first, and the sign-in screen answers OK. */
    private fun buy(): Button {
        val button = screen.requireView().findViewById<Button>(R.id.buy_button)
        assertTrue(button.isEnabled)
        button.performClick()
        // The click disables the button at once; the canceled test later checks that it is enabled
        // again.
        assertEquals(false, button.isEnabled)
        // The click started an activity for result. Feeding its own intent back with RESULT_OK and
        // a default account completes sign-in without any UI.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()))
        // A non-null restore event marks the end of the store round trip, and its response code
        // tells the two tests apart.
        assertTrue(waitFor { billing.getSkuRestoreEvents().value != null })
        return button
    }

    @Test
    fun unpaidStartShowsAdsAndKeepsTheFreeLimit() {
        start()
        assertEquals(emptyList<Any>(), billing.purchases.value)
        assertEquals(false, ads.adsHidden.value)

        // at the free monthly limit a cloud run leads to the subscription screen
        val user = FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
        // Snapshot of the user document, taken so the finally block can write it back, or delete
        // it if it did not exist, and the quota change does not leak into other tests.
        val before = user.get().result!!
        try {
            // Five images this month, which the test treats as the free limit: the run below must
            // be turned away to SubscriptionFragment.
            user.set(User(monthlyCloudImages = 5))
            // Without the INTERNET capability the run would stop at the offline message instead of
            // reaching the quota check.
            val network = activity.getSystemService(ConnectivityManager::class.java)
            shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
            screen.requireView().findViewById<View>(R.id.run_button).performClick()
            assertTrue(waitFor { screen is SubscriptionFragment })
        } finally {
            // When no document existed before, it is removed through a batch delete instead of
            // being written back.
            if (before.exists()) user.set(before.data!!) else FirebaseFirestore.getInstance().batch().delete(user).commit()
        }
        assertTrue(screen.requireView().findViewById<TextView>(R.id.offer_pricing_text).text.contains("$2.99"))

        // nothing paid: the store cancels, the button comes back, nothing is stored, ads stay
        val button = buy()
        // No purchase was set on InAppBillingService, so the store answers USER_CANCELED. Nothing
        // reaches purchases, and the ad state is unchanged.
        assertEquals(BillingResponseCode.USER_CANCELED, billing.getSkuRestoreEvents().value)
        assertTrue(button.isEnabled)
        assertEquals(emptyList<Any>(), billing.purchases.value)
        assertEquals(false, ads.adsHidden.value)
        assertTrue(screen is SubscriptionFragment)
    }

    @Test
    fun paidBuyIsAcknowledgedStoredAndHidesAds() {
        start()
        // This opens the subscription screen directly instead of through the quota path. Idling
        // commits the transaction before buy() reads its view.
        activity.replaceFragment(SubscriptionFragment())
        shadowOf(getMainLooper()).idle()
        // The purchase must be set before buy(), so the store returns it with token-1 when the
        // flow launches.
        InAppBillingService.setPurchase(sku, "token-1")
        buy()
        assertEquals(BillingResponseCode.OK, billing.getSkuRestoreEvents().value)
        assertTrue(waitFor { ads.adsHidden.value == true })

        val app = activity.application as ColorizeMemoriesApplication
        // The app's own billing client must report exactly one subscription purchase, and it must
        // be acknowledged, not merely present.
        assertTrue(app.billingClientLifecycle.billingClient.queryPurchases(SkuType.SUBS).purchasesList!!.single().isAcknowledged)
        val stored = app.repository.subscriptionStore.subscriptions.value!!.single()
        // Compared as a pair so that a failure shows both fields at once.
        assertEquals(sku to "token-1", stored.sku to stored.purchaseToken)
        // the subscription screen has closed
        assertTrue(screen is PictureLoaderFragment)
    }
}
