/*
 * Stand-in for the AppsFlyer Ad Revenue SDK (ad revenue reporting, not rebuilt here): records the
 * initialised instance and logs each revenue report under the tag "AppsFlyerAdRevenue".
 */
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerAdRevenue {
    private static final String TAG = "AppsFlyerAdRevenue";
    private static AppsFlyerAdRevenue instance;

    private final Application application;

    private AppsFlyerAdRevenue(Application application) {
        this.application = application;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        Log.d(TAG, "initialize application=" + adRevenue.application.getClass().getName());
        instance = adRevenue;
    }

    /**
     * In this stub the report is only logged, while the real AppsFlyer Ad Revenue SDK sends the
     * revenue event to AppsFlyer.
     */
    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                    Currency currency, Double revenue, Map<String, String> params) {
        Log.d(TAG, "logAdRevenue network=" + monetizationNetwork + " mediation=" + mediationNetwork
                + " currency=" + currency + " revenue=" + revenue + " params=" + new TreeMap<>(params));
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(application);
        }
    }
}
