// Stand-in for the maker's app update SDK: the hook an activity calls from onStart and onStop; nothing to do here.
package com.meizu.update;

import android.app.Activity;

public class UpdateLifecycle {
    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
