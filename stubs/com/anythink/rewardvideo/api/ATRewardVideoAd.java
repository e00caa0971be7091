/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): one rewarded-video
 * placement. load answers later on the main looper (an empty or null placement id fails, any
 * other fills); show plays the ready ad through on the main looper, reward included, and consumes
 * it. Logs under the tag "TopOnSDK".
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

public class ATRewardVideoAd extends StandInFullScreenAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public static void entryAdScenario(String placementId, String scenario) {
        Log.d(TAG, "ATRewardVideoAd.entryAdScenario placementId=" + placementId + " scenario=" + scenario);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        listener.onRewardedVideoAdFailed(error);
    }

    /**
     * Posts play start, reward, play end and close, one message each. An ad that is not ready, or
     * an activity that is finishing, gets onRewardedVideoAdPlayFailed(error, null) instead; the ad
     * stays ready.
     */
    public void show(Activity activity, String scenario) {
        ATAdInfo info = consume(activity, scenario);
        if (info == null) {
            AdError error = refusal(activity);
            main.post(() -> listener.onRewardedVideoAdPlayFailed(error, null));
            return;
        }
        main.post(() -> listener.onRewardedVideoAdPlayStart(info));
        main.post(() -> listener.onReward(info));
        main.post(() -> listener.onRewardedVideoAdPlayEnd(info));
        main.post(() -> listener.onRewardedVideoAdClosed(info));
    }
}
