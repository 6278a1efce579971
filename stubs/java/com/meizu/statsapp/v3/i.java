// Stand-in for the maker's usage statistics SDK (statsapp v3): the tracker, kept under the shrunk name the app calls.
package com.meizu.statsapp.v3;

import android.content.Context;

import java.util.Map;

/**
 * There is no statistics service here: init and every report do nothing and never throw.
 */
public class i {
    private static final i INSTANCE = new i();

    /**
     * Init.
     */
    public static void a(Context context, e type, String appKey, c_2 config) {
    }

    /**
     * The tracker; never null.
     */
    public static i a() {
        return INSTANCE;
    }

    /**
     * An event on a page; properties may be null.
     */
    public void a(String eventName, String pageName, Map<String, String> properties) {
    }

    /**
     * A page starts being shown.
     */
    public void a(String pageName) {
    }

    /**
     * A page stops being shown.
     */
    public void b(String pageName) {
    }
}
