// Stand-in for the maker's UI library (com.meizu.common): whether the maker's full-screen window style is on; never here.
package com.meizu.common.util;

public class CommonUtils {
    public static boolean isFullScreenStyle() {
        return false;
    }

    /**
     * The same as {@link #isFullScreenStyle()}.
     */
    public static boolean isFullScreenMode() {
        return isFullScreenStyle();
    }
}
