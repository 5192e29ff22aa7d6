/*
 * Hosts every screen in one fragment container under a bottom navigation bar, and wires the app's
 * services when it is created. onCreate connects billing: buy events start the purchase flow,
 * purchase updates reach the ad model, and management messages open the Play subscriptions page.
 * It then installs the navigation handler and picks the first screen from a notification deep link
 * or from the remembered mode. Last, it signs in or refreshes the user and starts the in-app
 * update check. Navigation only swaps fragments through replaceFragment, and mode remembers the
 * last loader screen so that my works lists that mode's images.
 */
package com.dalrarel.colorizememories

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.AppUpdateListener
import app.SignInListener
import app.UpdateClickListener
import app.ui.binding.BottomNavBinding
import app.viewmodel.AdViewModel
import app.viewmodel.AuthViewModel
import app.viewmodel.BillingViewModel
import com.dalrarel.colorizememories.fragments.CloudImagesGalleryFragment
import com.dalrarel.colorizememories.fragments.PictureLoaderFragment
import com.dalrarel.colorizememories.fragments.SettingsFragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.auth.FirebaseAuth

/**
 * The app's single activity: the bottom navigation between the three modes' loader screens, the
 * cloud gallery of the current mode ("my works") and the settings, with the fragments in between.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Nullable, but onCreate sets it before anything reads it; every !! below, including the one
     * in the update listener, relies on that order.
     */
    var binding: BottomNavBinding? = null
    /**
     * onDestroy reads it, so onCreate must have reached its assignment.
     */
    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Public: the navigation test reads the current user from it.
     */
    val authenticationViewModel: AuthViewModel by viewModels()
    private val billingViewModel: BillingViewModel by viewModels()
    private val adViewModel: AdViewModel by viewModels()

    /** The mode of the last loader screen shown: the cloud gallery lists this mode's works. */
    private var mode = "colorization"

    /**
     * Registered in onCreate and removed in onDestroy. Once an update has downloaded, an
     * indefinite snackbar stays up until it is dismissed or its restart action is used.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Snackbar.make(binding!!.root, R.string.update_downloaded, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.restart, UpdateClickListener(this))
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BottomNavBinding.inflate(LayoutInflater.from(this))
        setContentView(binding!!.root)
        // The billing client belongs to the application and is shared; adding it as an observer
        // lets it receive this activity's lifecycle events.
        val billingClientLifecycle = (application as ColorizeMemoriesApplication).billingClientLifecycle
        lifecycle.addObserver(billingClientLifecycle)
        billingViewModel.buyEvents.observe(this) { billingClientLifecycle.launchBillingFlow(this, it) }
        // A null purchase list is dropped here and never reaches the ad model.
        billingClientLifecycle.purchaseUpdates.observe(this) { it?.let(adViewModel::registerPurchases) }

        // A subscription id opens that subscription's management page, null the subscriptions page.
        billingViewModel.messageEvents.observe(this) { sku ->
            val url = if (sku == null) PLAY_STORE_SUBSCRIPTION_URL
            else String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, sku, packageName)
            // For sku "monthly" this opens the subscriptions page with sku=monthly and package set
            // to this app's package name.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        // Returning true for every item keeps the tapped item shown as selected. The loader items
        // also update mode before the swap.
        binding!!.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.colorization -> showMode("colorization")
                R.id.restoration -> showMode("restoration")
                R.id.resolution -> showMode("resolution")
                // The gallery gets the mode remembered from the last loader item shown, not one
                // chosen here.
                R.id.my_works -> replaceFragment(CloudImagesGalleryFragment().also {
                    it.arguments = Bundle().also { bundle -> bundle.putString("mode", mode) }
                })
                R.id.settings -> replaceFragment(SettingsFragment())
            }
            true
        }
        // Only on a fresh start. After recreation the fragment manager restores the shown fragment
        // and its back stack, and selecting an item again would add another transaction on top.
        if (savedInstanceState == null) {
            // A notification's deep link names the graph of the mode whose cloud gallery it opens
            val graphId = intent.getIntArrayExtra(DEEP_LINK_IDS)?.firstOrNull()
            val linkedMode = when (graphId) {
                R.id.nav_graph_colorization -> "colorization"
                R.id.nav_graph_restoration -> "restoration"
                R.id.nav_graph_resolution -> "resolution"
                else -> null
            }
            mode = linkedMode ?: mode
            // Setting selectedItemId runs the listener above, which shows the loader for mode.
            // getValue cannot throw, because mode only ever holds one of MODE_ITEMS' three keys.
            binding!!.bottomNavigation.selectedItemId = MODE_ITEMS.getValue(mode)
            // A deep link then selects my works on top of that loader, and the gallery gets the
            // linked mode. Back returns to the loader because the container was no longer empty.
            // For example, a restoration link shows the restoration loader and then its gallery.
            if (linkedMode != null) binding!!.bottomNavigation.selectedItemId = R.id.my_works
        }

        val auth = FirebaseAuth.getInstance()
        // With no user yet, the app signs in anonymously and SignInListener gets the outcome;
        // otherwise the existing user is reloaded into the view model.
        if (auth.currentUser == null) {
            auth.signInAnonymously().addOnCompleteListener(this, SignInListener(this))
        } else {
            authenticationViewModel.refreshUser()
        }

        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.registerListener(installStateListener)
        // AppUpdateListener receives the update info together with MIN_STALENESS_DAYS, which is 3.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(AppUpdateListener(this, MIN_STALENESS_DAYS))
    }

    override fun onDestroy() {
        // Removes the listener, so the update manager no longer calls into this destroyed activity
        // and its binding.
        appUpdateManager.unregisterListener(installStateListener)
        super.onDestroy()
    }

    private fun showMode(newMode: String) {
        mode = newMode
        // mode is written before the swap, so a later my works tap lists this mode's images.
        replaceFragment(PictureLoaderFragment.newInstance(newMode))
    }

    /** Shows the fragment in place of the current one; back returns to the one it replaced. */
    fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
        // The first fragment goes in without a back-stack entry, so back from it leaves the
        // activity instead of showing an empty container.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null) {
            transaction.addToBackStack(null)
        }
        // commit only schedules the transaction, which runs on a later pass of the main looper;
        // the tests idle the looper before reading the container for this reason.
        transaction.commit()
    }

    /**
     * True only when there is an active network whose capabilities include internet. No active
     * network, or no capabilities for it, gives false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    companion object {
        /**
         * The Navigation component's deep-link extra, an array of graph ids; onCreate reads its
         * first id.
         */
        private const val DEEP_LINK_IDS = "android-support-nav:controller:deepLinkIds"
        private const val MIN_STALENESS_DAYS = 3
        private const val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
        private const val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL =
            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s"
        /**
         * Maps each mode name to its bottom-navigation item. These three keys are the only values
         * mode ever takes.
         */
        private val MODE_ITEMS = mapOf(
            "colorization" to R.id.colorization,
            "restoration" to R.id.restoration,
            "resolution" to R.id.resolution
        )
    }
}
