package org.cocos2dx.javascript;

/**
 * Result of HttpHelper.sendRequest, called on the request's own thread: the response body on
 * success, onError on any failure.
 */
public interface HttpCallback {
    void onSuccess(String result);

    void onError();
}
