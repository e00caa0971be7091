/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): the facts of one ad
 * (network, price, network extras) handed to the ad callbacks.
 */
package com.anythink.core.api;

import java.util.HashMap;
import java.util.Map;

public class ATAdInfo {
    private final int networkFirmId;
    private final double ecpm;
    private final Map<String, Object> extInfoMap;

    public ATAdInfo(int networkFirmId, double ecpm, Map<String, Object> extInfoMap) {
        this.networkFirmId = networkFirmId;
        this.ecpm = ecpm;
        this.extInfoMap = extInfoMap;
    }

    /**
     * The ad the stand-in's own network serves: firm id 99, eCPM 4.0 (so publisher revenue
     * 0.004), ext map {"placement_id": placementId, "scenario_id": scenario}.
     */
    public static ATAdInfo standIn(String placementId, String scenario) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("placement_id", placementId);
        ext.put("scenario_id", scenario);
        return new ATAdInfo(99, 4.0, ext);
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public double getEcpm() {
        return ecpm;
    }

    /** Revenue of this one impression: the eCPM is per thousand. */
    public double getPublisherRevenue() {
        return ecpm / 1000;
    }

    public Map<String, Object> getExtInfoMap() {
        return extInfoMap;
    }
}
