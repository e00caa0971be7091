/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): hears each ad source
 * the SDK tries while loading. The stand-in has no bidding, so only onAdSourceAttempt,
 * onAdSourceLoadFilled and onAdSourceLoadFail are ever called.
 */
package com.anythink.core.api;

public interface ATAdSourceStatusListener {
    void onAdSourceBiddingAttempt(ATAdInfo adInfo);

    void onAdSourceBiddingFilled(ATAdInfo adInfo);

    void onAdSourceBiddingFail(ATAdInfo adInfo, AdError adError);

    void onAdSourceAttempt(ATAdInfo adInfo);

    void onAdSourceLoadFilled(ATAdInfo adInfo);

    void onAdSourceLoadFail(ATAdInfo adInfo, AdError adError);
}
