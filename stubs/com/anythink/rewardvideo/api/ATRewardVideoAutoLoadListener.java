/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): load results of the
 * placements registered with ATRewardVideoAutoAd.init.
 */
package com.anythink.rewardvideo.api;

import com.anythink.core.api.AdError;

public interface ATRewardVideoAutoLoadListener {
    void onRewardVideoAutoLoaded(String placementId);

    void onRewardVideoAutoLoadFail(String placementId, AdError adError);
}
