/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): what its full-screen
 * formats share. A load answers later on the main looper; a show plays the ad through there, as a
 * viewer would, once per ad. Logs under the tag "MobileAds".
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Function;

public abstract class StandInFullScreenAd {
    private static final String TAG = "MobileAds";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    /** The stand-in's eCPM for this format, in micros per thousand impressions. */
    private final long ecpmMicros;
    private final ResponseInfo responseInfo = new ResponseInfo(getClass().getName());
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected StandInFullScreenAd(String adUnitId, long ecpmMicros) {
        this.adUnitId = adUnitId;
        this.ecpmMicros = ecpmMicros;
    }

    /** An empty or null ad unit id fails with LoadAdError code 1; any other id loads. */
    protected static <AdT> void answerLoad(String format, String adUnitId, Function<String, AdT> ad,
            AdLoadCallback<AdT> loadCallback) {
        Log.d(TAG, format + ".load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                Log.d(TAG, format + " load failed: missing ad unit id");
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Missing ad unit id"));
            } else {
                Log.d(TAG, format + " loaded " + adUnitId);
                loadCallback.onAdLoaded(ad.apply(adUnitId));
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
     * Plays through: shown, impression, paid event, the reward (if any), dismissed. An ad shown
     * before fails to show with AdError code 1 instead.
     */
    protected void play(Activity activity, Runnable reward) {
        Log.d(TAG, getClass().getSimpleName() + ".show " + adUnitId + " on " + activity);
        if (shown) {
            Log.d(TAG, getClass().getSimpleName() + " already shown: " + adUnitId);
            main.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown")));
            return;
        }
        shown = true;
        long valueMicros = ecpmMicros / 1000;
        main.post(() -> callback.onAdShowedFullScreenContent());
        main.post(() -> callback.onAdImpression());
        main.post(() -> paidListener.onPaidEvent(new AdValue(valueMicros)));
        if (reward != null) {
            main.post(reward);
        }
        main.post(() -> callback.onAdDismissedFullScreenContent());
    }
}
