/*
 * Stand-in for the Google Mobile Ads Mediation Test Suite (a debugging UI, not rebuilt here):
 * launching only logs that the suite opened.
 */
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

public class MediationTestSuite {
    private static final String TAG = "MediationTestSuite";

    private MediationTestSuite() {
    }

    public static void launch(Context context) {
        Log.i(TAG, "Mediation Test Suite opened from " + context);
    }
}
