// Stand-in for AdMob's com.google.android.gms.ads.rewarded.RewardedAdCallback (19.x API).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
