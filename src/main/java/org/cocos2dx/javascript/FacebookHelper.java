/*
 * Initializes the Facebook SDK with the application context and keeps the activity in a static
 * field.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.facebook.FacebookSdk;

public class FacebookHelper {
    private static final String TAG = "FacebookHelper";             // log tag
    private static AppActivity context;                             // app activity
    
    /* facebook sdk 初始化 */
    public static void init(AppActivity pContext) {
        Log.d(TAG, "init");
        context = pContext;

        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

}
