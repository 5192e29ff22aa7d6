/*
 * Runs the paid-subscription screen. It shows the monthly price from the billing view model's SKU
 * details and starts a purchase when a signed-in Firebase user taps buy. Anonymous users first go
 * through Google sign-in, launched with startActivityForResult, and onActivityResult starts the
 * purchase once that succeeds. Observers registered in onCreate close the screen when the
 * subscription appears among the ad view model's offers, and end the loading state on each billing
 * response code. The binding exists only between onCreateView and onDestroyView.
 */
package com.dalrarel.colorizememories.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.android.billingclient.api.BillingClient
import app.ui.binding.PurchaseBinding
import app.viewmodel.AdViewModel
import app.viewmodel.BillingViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.R
import de.mateware.snacky.Snacky
import java.util.Locale

class SubscriptionFragment : Fragment(R.layout.fragment_subscription) {
  /**
   * Cleared in onDestroyView so no destroyed view is kept. Every access uses !!, which assumes the
   * view currently exists.
   */
  private var binding: PurchaseBinding? = null

  private val skuViewModel: AdViewModel by activityViewModels()
  private val purchaseViewModel: BillingViewModel by activityViewModels()
  private lateinit var signInClient: GoogleSignInClient

  /**
   * Spinner and buy button always change together, so a second purchase cannot start while one is
   * pending.
   */
  private fun setLoading(loading: Boolean) {
    if (loading) {
      binding!!.progress.visibility = View.VISIBLE
      binding!!.buyButton.isEnabled = false
    } else {
      binding!!.progress.visibility = View.GONE
      binding!!.buyButton.isEnabled = true
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results with any other request code only reach the super call.
    if (requestCode == RC_SIGN_IN) {
      val task = GoogleSignIn.getSignedInAccountFromIntent(data)
      try {
        // getResult throws ApiException when sign-in fails. The catch shows an error snackbar and
        // clears loading so the user can try again.
        val googleAccount = task.getResult(ApiException::class.java)!!
        Log.d(TAG, "firebaseAuthWithGoogle:" + googleAccount.id)
        // The account is only logged; a successful sign-in goes straight to the purchase.
        purchaseViewModel.startPurchase()
      } catch (e: ApiException) {
        // Google Sign In failed, update UI appropriately
        Log.w(TAG, "Google sign in failed", e)
        Snacky.builder()
          .setView(binding!!.root)
          .setText(R.string.google_signin_failed)
          .setDuration(Snacky.LENGTH_LONG)
          .error()
          .show()
        setLoading(false)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val signInOptions =
      GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.default_web_client_id))
        .build()

    // Built once per fragment instance; the options ask for an ID token for the web client id
    // string.
    signInClient = GoogleSignIn.getClient(requireActivity(), signInOptions)
    // Tied to the fragment's lifecycle rather than the view's, and registered once here instead of
    // on each view creation.
    skuViewModel.getOffersForSale()
      .observe(this) {
        // Once the subscription shows up here it has been bought: thank the user and leave the screen
        val subscription =
          it.firstOrNull { skuDetails -> skuDetails.sku == "subscription_monthly_ads_unlimited_restorations_13012021" }
        if (subscription != null) {
          setLoading(false)
          ColorizeMemoriesApplication.analytics
            .logEvent(FirebaseAnalytics.Event.PURCHASE, bundleOf())
          Snacky.builder()
            .setView(binding!!.root)
            .setText(R.string.thanks_for_your_subscription)
            .setDuration(Snacky.LENGTH_LONG)
            .info()
            .show()
          // Logs PURCHASE, shows thanks, then leaves through back navigation.
          activity?.onBackPressed()
        }
      }

    purchaseViewModel.getSkuRestoreEvents()
      .observe(this) {
        // Codes not listed here, such as OK, log nothing but still reach setLoading(false).
        when (it) {
          BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(
            TAG,
            "onPurchasesUpdated: User canceled the purchase"
          )
          BillingClient.BillingResponseCode.DEVELOPER_ERROR -> Log.e(
            TAG,
            "onPurchasesUpdated: Developer error means that Google Play " +
                "does not recognize the configuration. If you are just getting started, " +
                "make sure you have configured the application correctly in the " +
                "Google Play Console. The SKU product ID must match and the APK you " +
                "are using must be signed with release keys."
          )
          BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> Log.i(
            TAG,
            "onPurchasesUpdated: The user already owns this item"
          )
        }
        // Runs for every emitted response code, not only errors.
        setLoading(false)
      }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = PurchaseBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onResume() {
    super.onResume()
    ColorizeMemoriesApplication.analytics
      .logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
        FirebaseAnalytics.Param.SCREEN_NAME to "SubscriptionFragment"
      ))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding!!.setPurchaseState(purchaseViewModel)
    binding!!.setOfferState(skuViewModel)
    binding!!.buyButton.apply {
      // Stays disabled until a price is known.
      this.isEnabled = false
      text = text.toString().uppercase(Locale.getDefault())
    }

    binding!!.closeButton.setOnClickListener { activity?.onBackPressed() }

    // Read once when the view is created. If the map does not hold the SKU yet, the price text
    // stays unset and the button stays disabled.
    purchaseViewModel.skuDetails.value
      ?.get("subscription_monthly_ads_unlimited_restorations_13012021")
      ?.let { skuDetails ->
        binding!!.offerPricingText.text = getString(
          R.string.subscription_special_offer_pricing,
          skuDetails.price
        )
        binding!!.buyButton.isEnabled = true
      }
    binding!!.buyButton.setOnClickListener {
      // Buying requires a signed-in user
      val user = FirebaseAuth.getInstance().currentUser
      // With no current user the tap does nothing: no loading state and no purchase.
      if (user != null) {
        setLoading(true)
        if (user.isAnonymous) {
          // Anonymous users sign in with Google first; the purchase starts once that succeeds
          val signInIntent = signInClient.getSignInIntent()
          // The result comes back to onActivityResult under RC_SIGN_IN.
          startActivityForResult(signInIntent, RC_SIGN_IN)
        } else {
          purchaseViewModel.startPurchase()
        }
      }
    }
  }

  companion object {
    private const val TAG = "SubscriptionFragment"
    /**
     * Must match the check in onActivityResult, or sign-in results are ignored.
     */
    private const val RC_SIGN_IN = 40
  }
}
