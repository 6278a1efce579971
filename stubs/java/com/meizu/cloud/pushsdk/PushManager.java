// Stand-in for the maker's push SDK (pushsdk): registration with the push service, which can't be had here.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

/**
 * There is no push service here: register only logs the application id and never throws. No
 * registration result is ever delivered to a receiver.
 */
public class PushManager {
    private static final String TAG = "PushManager";

    public static void register(Context context, String appId, String appKey) {
        Log.i(TAG, "register ignored, no push service: appId = " + appId);
    }
}
