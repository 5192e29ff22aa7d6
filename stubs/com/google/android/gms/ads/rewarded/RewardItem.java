// Stand-in for AdMob's com.google.android.gms.ads.rewarded.RewardItem: the reward a user earned.
package com.google.android.gms.ads.rewarded;

/**
 * Declares no members, unlike AdMob's RewardItem, which gives getType and getAmount.
 */
public interface RewardItem {
}
