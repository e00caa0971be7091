/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the ad source that
 * filled a request.
 */
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceName;

    AdapterResponseInfo(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }
}
