/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): answers a full-screen
 * ad's load; both methods are empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
