/*
 * Drives the SDK's auto interstitial API, where loading is started by ATInterstitialAutoAd.init
 * rather than by explicit load calls. init must run before show; it registers a fixed array of two
 * placement ids with a listener that only logs load results. show enters a fixed scenario id for
 * the placement and shows only when the SDK reports an ad ready, attaching a listener that logs
 * each event. Nothing in this class calls back into the game's JavaScript, unlike the map-based
 * helpers.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;

public class ATInterstitialAutoAdHelper {

    private static final String TAG = "AnyThinkSDK";

    public void init(final AppActivity activity) {
        ATInterstitialAutoLoadListener listener = new ATInterstitialAutoLoadListener() {
            @Override
            public void onInterstitialAutoLoaded(String placementId) {
                Log.d(TAG, "onInterstitialAutoLoaded");
            }

            @Override
            public void onInterstitialAutoLoadFail(String placementId, AdError adError) {
                Log.e(TAG, "onInterstitialAutoLoadFail:" + adError.getFullErrorInfo());
            }
        };
        // Only the placements in this fixed array are registered by this call; show for any other
        // id depends on what the SDK already holds.
        ATInterstitialAutoAd.init(activity, new String[]{"placementId1", "placementId2"}, listener);
    }

    public void show(final AppActivity activity, String placementId) {
        // The scenario is entered before the readiness check, so it is recorded even when no ad is
        // shown.
        ATInterstitial.entryAdScenario(placementId, "YOUR_INTERSTITIAL_SCENARIO_ID");
        // When no ad is ready, show returns silently with no return value or callback, so the
        // caller cannot tell that nothing was shown.
        if (ATInterstitialAutoAd.isAdReady(placementId)) {
            ATInterstitialAutoAd.show(activity, placementId, new ATInterstitialAutoEventListener() {
                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onInterstitialAdClicked");
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onInterstitialAdShow");
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onInterstitialAdClose");
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onInterstitialAdVideoStart");
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onInterstitialAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    Log.e(TAG, "onInterstitialAdVideoError:" + adError.getFullErrorInfo());
                }
            });
        }
    }
}
