// Stand-in for AdMob's com.google.android.gms.ads.rewarded.RewardedAd (19.x API). Ads are not
// rebuilt: a load reports failure to the load callback (posted on the main looper like AdMob's
// callbacks), so no reward is ever earned.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.LoadAdError;

public final class RewardedAd {
    private final Context context;
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request, RewardedAdLoadCallback callback) {
        // The request is ignored and no ad is fetched: every load calls onRewardedAdFailedToLoad
        // with no-fill, never onRewardedAdLoaded, unlike AdMob.
        new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToLoad(LoadAdError.noFill()));
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        // As in AdMob, showing an ad that has not loaded only logs.
        Log.w("Ads", "The rewarded ad wasn't loaded yet.");
    }
}
