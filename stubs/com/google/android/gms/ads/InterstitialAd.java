// Stand-in for AdMob's com.google.android.gms.ads.InterstitialAd (19.x API). Ads are not rebuilt: a
// load reports failure to the AdListener (posted on the main looper like AdMob's callbacks), so
// nothing is ever loaded and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        // Unlike AdMob, which requests an ad over the network and calls onAdLoaded when one
        // arrives, every load here fails with a no-fill error posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void show() {
        // As in AdMob, showing an ad that has not loaded only logs.
        Log.w("Ads", "The interstitial wasn't loaded yet.");
    }
}
