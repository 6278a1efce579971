/*
 * Holds permission name strings for push messages and sync-info access, grouped in a nested
 * constants class.
 */
package com.meizu.desktopbackup;

public final class Permissions {

    public static final class PushPermissions {
        public static final String MESSAGE = "com.meizu.desktopbackup.push.permission.MESSAGE";
        public static final String C2D_MESSAGE = "com.meizu.desktopbackup.permission.C2D_MESSAGE";
        public static final String READ_WRITE_SYNC_INFO = "com.meizu.desktopbackup.permission.READ_WRITE_SYNC_INFO";
    }
}
