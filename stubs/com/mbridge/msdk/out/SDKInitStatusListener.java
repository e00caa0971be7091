/* Stand-in for the Mintegral SDK (an ad network, not rebuilt here): the answer to init. */
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String reason);
}
