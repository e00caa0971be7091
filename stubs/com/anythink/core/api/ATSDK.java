/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): the SDK entry point.
 * It logs the start, answers the EU-traffic check from the device locale's country (there is no
 * traffic server) and keeps the GDPR consent level in memory. Logs under the tag "TopOnSDK".
 */
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ATSDK {
    private static final String TAG = "TopOnSDK";
    /** Country codes of the EU member states. */
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));
    /** 0 personalized, 1 non-personalized, 2 unknown (no consent given yet). */
    private static int gdprDataLevel = 2;

    private ATSDK() {
    }

    public static String getSDKVersionName() {
        return "stand-in-1.0";
    }

    public static void init(Context context, String appId, String appKey, ATNetworkConfig config) {
        Log.d(TAG, "init appId=" + appId + " appKey=" + appKey);
    }

    /**
     * Answers later on the main looper: onResultCallback(true) for a locale country in the EU,
     * false for any other country, onErrorCallback when the locale has no country.
     */
    public static void checkIsEuTraffic(Context context, final NetTrafficeCallback callback) {
        final String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        Log.d(TAG, "checkIsEuTraffic country=" + country);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (country.isEmpty()) {
                callback.onErrorCallback("the device locale names no country");
            } else {
                callback.onResultCallback(EU_COUNTRIES.contains(country));
            }
        });
    }

    public static int getGDPRDataLevel(Context context) {
        return gdprDataLevel;
    }

    /** Test knob: gives consent at this level (0 or 1); 2 takes it back to unknown. Static. */
    public static void setGDPRUploadDataLevel(Context context, int level) {
        Log.d(TAG, "setGDPRUploadDataLevel " + level);
        gdprDataLevel = level;
    }

    /** Stands for the consent dialog: it only logs that it showed, and gives no consent. */
    public static void showGdprAuth(Context context) {
        Log.d(TAG, "showGdprAuth: consent dialog shown");
    }
}
