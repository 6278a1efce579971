// Stand-in for the maker's app update SDK: its start-up hook, which only notes that it ran.
package com.meizu.update;

import android.content.Context;

public class UpdateInitializer {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
