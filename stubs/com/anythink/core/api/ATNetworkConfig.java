/*
 * Stand-in for the TopOn (AnyThink) SDK (an ad service, not rebuilt here): the per-network
 * settings passed to ATSDK.init; the project sets none, so it holds nothing.
 */
package com.anythink.core.api;

public class ATNetworkConfig {
    private ATNetworkConfig() {
    }

    public static class Builder {
        public ATNetworkConfig build() {
            return new ATNetworkConfig();
        }
    }
}
