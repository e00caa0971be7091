/* Stand-in for the AppsFlyer Ad Revenue SDK (ad revenue reporting, not rebuilt here): the ad formats the project reports. */
package com.appsflyer.adrevenue.adnetworks;

public enum AppsFlyerAdNetworkEventType {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
