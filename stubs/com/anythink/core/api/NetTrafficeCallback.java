/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): the answer to
 * ATSDK.checkIsEuTraffic.
 */
package com.anythink.core.api;

public interface NetTrafficeCallback {
    void onResultCallback(boolean isEU);

    void onErrorCallback(String errorMsg);
}
