/*
 * Stand-in for the Facebook SDK (Meta's app events and login SDK, not rebuilt here): records that
 * the SDK was started and logs it under the tag "FacebookSdk".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize " + context.getClass().getName());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
