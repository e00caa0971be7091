/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): receives the revenue
 * of an impression.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
