/* Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here): the answer to one logged event. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
