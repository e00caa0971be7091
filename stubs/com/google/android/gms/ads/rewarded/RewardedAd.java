/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a full-screen rewarded
 * ad. load answers later on the main looper; show() plays the ad through there, reward included.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;

public class RewardedAd extends StandInFullScreenAd {
    /** The stand-in's rewarded eCPM: USD 10.00 per thousand impressions, in micros. */
    private static final long ECPM_MICROS = 10_000_000;

    private RewardedAd(String adUnitId) {
        super(adUnitId, ECPM_MICROS);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        answerLoad("RewardedAd", adUnitId, RewardedAd::new, loadCallback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        play(activity, () -> rewardListener.onUserEarnedReward(new RewardItem()));
    }
}
