// Stand-in for the maker's usage statistics SDK (statsapp v3): its configuration, kept under the shrunk name the app calls.
package com.meizu.statsapp.v3;

/**
 * Configuration passed to {@link i#a(android.content.Context, e, String, c_2)}. There is no
 * statistics service here, so the settings are ignored.
 */
public class c_2 {
    public void a(boolean value) {
    }

    public void c(boolean value) {
    }
}
