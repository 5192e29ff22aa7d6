// Stand-in for AdMob's com.google.android.gms.ads.AdListener: the callbacks of a banner or an
// interstitial; each does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Lacks AdMob's onAdClicked and onAdImpression callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
