/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner size in dp. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class AdSize {
    private static final String TAG = "MobileAds";
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width as given; height is width / 8, kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        AdSize size = new AdSize(width, Math.min(90, Math.max(50, width / 8)));
        Log.d(TAG, "anchored adaptive banner size for width " + width + ": " + size);
        return size;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
