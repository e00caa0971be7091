/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): events of one
 * ATBannerView. The stand-in has no clicks, close button or auto refresh, so only onBannerLoaded,
 * onBannerFailed and onBannerShow are ever called.
 */
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATBannerListener {
    void onBannerLoaded();

    void onBannerFailed(AdError adError);

    void onBannerClicked(ATAdInfo atAdInfo);

    void onBannerShow(ATAdInfo atAdInfo);

    void onBannerClose(ATAdInfo atAdInfo);

    void onBannerAutoRefreshed(ATAdInfo atAdInfo);

    void onBannerAutoRefreshFail(AdError adError);
}
