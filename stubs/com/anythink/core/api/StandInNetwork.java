/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): the stand-in's one ad
 * network, which answers every format's load: an empty or null placement id fails, any other fills.
 */
package com.anythink.core.api;

public final class StandInNetwork {
    private StandInNetwork() {
    }

    /**
     * Answers one load, telling the source-status listener (if any) of the attempt and its outcome.
     * Returns the error of a failed load, or null when the ad filled.
     */
    public static AdError fill(String placementId, String scenario, ATAdSourceStatusListener sourceListener) {
        ATAdInfo info = ATAdInfo.standIn(placementId, scenario);
        if (sourceListener != null) {
            sourceListener.onAdSourceAttempt(info);
        }
        if (placementId == null || placementId.isEmpty()) {
            AdError error = new AdError("no_placement", "the placement id is empty");
            if (sourceListener != null) {
                sourceListener.onAdSourceLoadFail(info, error);
            }
            return error;
        }
        if (sourceListener != null) {
            sourceListener.onAdSourceLoadFilled(info);
        }
        return null;
    }
}
