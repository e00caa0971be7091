/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): SDK entry point. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final String TAG = "MobileAds";
    /** Read by AdRequest.isTestDevice. */
    static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** Answers the listener later, on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d(TAG, "initialize " + context);
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d(TAG, "initialization complete");
            listener.onInitializationComplete(new InitializationStatus() {
            });
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.d(TAG, "setRequestConfiguration testDeviceIds=" + configuration.testDeviceIds);
        requestConfiguration = configuration;
    }
}
