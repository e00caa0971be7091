/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): answers
 * RewardedAd.load; both methods are empty by default.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
