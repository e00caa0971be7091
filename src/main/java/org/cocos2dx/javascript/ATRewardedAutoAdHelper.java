/*
 * Drives the SDK's auto rewarded video API, where loading is started by ATRewardVideoAutoAd.init
 * rather than by explicit load calls. init must run before show; it registers a fixed array of two
 * placement ids with a listener that only logs load outcomes. show enters a fixed scenario id and
 * shows only when the SDK reports an ad ready, with a listener that logs each event. No event,
 * including the reward, is forwarded to the game's JavaScript.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;

public class ATRewardedAutoAdHelper {
    private static final String TAG = "AnyThinkSDK";

    public void init(final AppActivity activity) {
        ATRewardVideoAutoLoadListener listener = new ATRewardVideoAutoLoadListener() {
            @Override
            public void onRewardVideoAutoLoaded(String placementId) {
                Log.d(TAG, "onRewardVideoAutoLoaded");
            }

            @Override
            public void onRewardVideoAutoLoadFail(String placementId, AdError adError) {
                Log.d(TAG, "onRewardVideoAutoLoadFail:" + adError.getFullErrorInfo());
            }
        };
        // Only the placements in this fixed array are registered by this call.
        ATRewardVideoAutoAd.init(activity, new String[]{"placementId1", "placementId2"}, listener);
    }

    public void show(final AppActivity activity, String placementId) {
        // Entered before the readiness check, so the scenario is recorded even when nothing is
        // shown.
        ATRewardVideoAd.entryAdScenario(placementId, "YOUR_REWARDED_SCENARIO_ID");
        // With no ready ad, show returns silently and the caller gets no signal.
        if (ATRewardVideoAutoAd.isAdReady(placementId)) {
            ATRewardVideoAutoAd.show(activity, placementId, new ATRewardVideoAutoEventListener() {
                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onRewardedVideoAdPlayStart");
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onRewardedVideoAdPlayEnd");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    Log.d(TAG, "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onRewardedVideoAdClosed");
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onRewardedVideoAdPlayClicked");
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onReward");
                }
            });
        }
    }
}
