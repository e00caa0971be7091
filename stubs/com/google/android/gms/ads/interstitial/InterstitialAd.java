/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a full-screen
 * interstitial ad. load answers later on the main looper; show() plays the ad through there.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    private static final String TAG = "MobileAds";
    /** The stand-in's interstitial eCPM: USD 5.00 per thousand impressions, in micros. */
    private static final long ECPM_MICROS = 5_000_000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(InterstitialAd.class.getName());
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** An empty or null ad unit id fails with LoadAdError code 1; any other id loads. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        Log.d(TAG, "InterstitialAd.load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                Log.d(TAG, "InterstitialAd load failed: missing ad unit id");
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
            } else {
                Log.d(TAG, "InterstitialAd loaded " + adUnitId);
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Plays through: shown, impression, paid event, dismissed. An ad shown before fails to show
     * with AdError code 1 instead.
     */
    public void show(Activity activity) {
        Log.d(TAG, "InterstitialAd.show " + adUnitId + " on " + activity);
        if (shown) {
            Log.d(TAG, "InterstitialAd already shown: " + adUnitId);
            main.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown")));
            return;
        }
        shown = true;
        long valueMicros = ECPM_MICROS / 1000;
        main.post(() -> callback.onAdShowedFullScreenContent());
        main.post(() -> callback.onAdImpression());
        main.post(() -> paidListener.onPaidEvent(new AdValue(valueMicros)));
        main.post(() -> callback.onAdDismissedFullScreenContent());
    }
}
