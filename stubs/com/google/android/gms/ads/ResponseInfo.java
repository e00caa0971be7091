/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): what served a loaded
 * ad.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String adapterClassName;
    private final AdapterResponseInfo loadedAdapterResponseInfo = new AdapterResponseInfo("AdMob Network");

    /** adapterClassName: the stand-in class that served the ad. */
    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
