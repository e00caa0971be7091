/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a full-screen
 * interstitial ad. load answers later on the main looper; show() plays the ad through there.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {
    /** The stand-in's interstitial eCPM: USD 5.00 per thousand impressions, in micros. */
    private static final long ECPM_MICROS = 5_000_000;

    private InterstitialAd(String adUnitId) {
        super(adUnitId, ECPM_MICROS);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        answerLoad("InterstitialAd", adUnitId, InterstitialAd::new, loadCallback);
    }

    public void show(Activity activity) {
        play(activity, null);
    }
}
