/*
 * Gives the apk backup directory and the file path of a package's backed-up apk.
 */
package com.meizu.desktopbackup.util;

import com.meizu.desktopbackup.config.AppPaths;

public class BackupPaths {
    public static String getBackupDir() {
        return AppPaths.APK_DIR;
    }

    public static String getApkPath(String packageName) {
        // The name is appended with no separator added, so com.example.app gives APK_DIR +
        // "com.example.app.apk".
        return getBackupDir() + packageName + ".apk";
    }
}
