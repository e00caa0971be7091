/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an ad request. */
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class AdRequest {
    private static final String TAG = "MobileAds";

    private AdRequest() {
    }

    /** This device's id is its raw Settings.Secure ANDROID_ID. */
    public boolean isTestDevice(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean test = MobileAds.requestConfiguration.testDeviceIds.contains(deviceId);
        Log.d(TAG, "isTestDevice deviceId=" + deviceId + " -> " + test);
        return test;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
