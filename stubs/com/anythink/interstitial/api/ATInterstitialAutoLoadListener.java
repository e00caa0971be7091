/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): load results of the
 * placements registered with ATInterstitialAutoAd.init.
 */
package com.anythink.interstitial.api;

import com.anythink.core.api.AdError;

public interface ATInterstitialAutoLoadListener {
    void onInterstitialAutoLoaded(String placementId);

    void onInterstitialAutoLoadFail(String placementId, AdError adError);
}
