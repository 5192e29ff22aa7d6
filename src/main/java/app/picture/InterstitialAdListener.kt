/*
 * Controls the interstitial ad that comes before colorization, starting fragment.runColorization
 * from whichever callback applies. A failed load starts the run at once and logs the error code,
 * message and mode to analytics. A successful load shows the ad. The shared adShown[0] flag stops
 * open and close from both starting the run.
 */
package app.picture

import android.util.Log
import androidx.core.os.bundleOf
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.fragments.PictureLoaderFragment

class InterstitialAdListener(val fragment: PictureLoaderFragment,
                             private val adShown:BooleanArray):
    AdListener() {

    override fun onAdFailedToLoad(adError: LoadAdError?) {
        fragment.runColorization()
        // The run starts even when adError is null. Only the analytics event depends on it.
        adError?.also {
            ColorizeMemoriesApplication.analytics.logEvent(
                "ad_error", bundleOf(
                    "ad_error_code" to it.code,
                    "ad_error_msg" to it.message,
                    "ad_error_fun" to "AdListener@onAdFailedToLoad",
                    "model" to fragment.mode
                )
            )
        }
    }

    override fun onAdLoaded() {
        Log.d("PictureLoaderFragment","Ad successfully loaded")
        fragment.interstitialAd?.show()
    }

    override fun onAdOpened() {
        fragment.runColorization()
        // Set on open so onAdClosed does not start the run a second time.
        adShown[0] = true
        ColorizeMemoriesApplication.analytics.logEvent(
            "interstitial_ad_opened", bundleOf(
                "model" to fragment.mode
            )
        )
    }

    override fun onAdClosed() {
        // Proceeds only if the ad never opened, because onAdOpened has already started the run.
        if(!adShown[0]){
            fragment.runColorization()
        }
    }
}
