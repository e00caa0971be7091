/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): what checkAdStatus()
 * returns, a snapshot of whether a load is in flight.
 */
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final boolean loading;

    public ATAdStatusInfo(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
