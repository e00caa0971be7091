/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the state of the SDK
 * after initialize.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
