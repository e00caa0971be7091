/* Stand-in for the AppsFlyer Ad Revenue SDK (ad revenue reporting, not rebuilt here): the mediation platform the project reports. */
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    googleadmob
}
