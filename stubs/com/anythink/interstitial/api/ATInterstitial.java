/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): one interstitial
 * placement. load answers later on the main looper (an empty or null placement id fails, any other
 * fills); show plays the ready ad through on the main looper and consumes it. Logs under the tag
 * "TopOnSDK".
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

public class ATInterstitial extends StandInFullScreenAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    public static void entryAdScenario(String placementId, String scenario) {
        Log.d(TAG, "ATInterstitial.entryAdScenario placementId=" + placementId + " scenario=" + scenario);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        listener.onInterstitialAdLoadFail(error);
    }

    /**
     * Posts show, video start, video end and close, one message each. An ad that is not ready,
     * or an activity that is finishing, gets onInterstitialAdVideoError instead; the ad stays ready.
     */
    public void show(Activity activity, String scenario) {
        ATAdInfo info = consume(activity, scenario);
        if (info == null) {
            AdError error = refusal(activity);
            main.post(() -> listener.onInterstitialAdVideoError(error));
            return;
        }
        main.post(() -> listener.onInterstitialAdShow(info));
        main.post(() -> listener.onInterstitialAdVideoStart(info));
        main.post(() -> listener.onInterstitialAdVideoEnd(info));
        main.post(() -> listener.onInterstitialAdClose(info));
    }
}
