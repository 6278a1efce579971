/*
 * Compile-time constants for the update component: its component name, version name and code,
 * build type, debug flag and an empty suffix.
 */
package com.meizu.update.facade;

public final class UpdateConstants {
    public static final String COMPONENT_NAME = "com.meizu.update.component";
    public static final String VERSION_NAME = "4.3.2";
    public static final int VERSION_CODE = 4003002;
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String EMPTY_SUFFIX = "";
}
