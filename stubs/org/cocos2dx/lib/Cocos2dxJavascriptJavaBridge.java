/*
 * Stand-in for the Cocos2d-x JS engine's bridge: each script it gets is logged under the tag
 * "JsBridge", so a run shows what reached the game.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "JsBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
