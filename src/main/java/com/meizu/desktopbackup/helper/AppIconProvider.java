/*
 * Static wrappers around PackageManager that answer per-package questions (icon, label, APK path,
 * uid, installed version) and list installed or launchable apps. Each lookup turns
 * NameNotFoundException into a fallback value instead of throwing: null for icon and path, the
 * package name for the label, false for the version check and Integer.MIN_VALUE for the uid. No
 * state is kept; callers pass a Context, except isAppInstalled, which uses the application
 * context.
 */
package com.meizu.desktopbackup.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.meizu.desktopbackup.BackupApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps, their names, icons and paths, read from the package manager.
 */
public class AppIconProvider {

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Delegates to getAppIcon, so it also returns null for a package that is not installed.
     */
    public static Drawable getIcon(Context context, String packageName) {
        return getAppIcon(context, packageName);
    }

    public static String getAppName(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to the package name means a missing package still yields text that can
            // be shown.
            return packageName;
        }
    }

    public static String getApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The installed packages, without system apps and this app unless asked for.
     */
    public static List<PackageInfo> getInstalledPackages(Context context, boolean includeSystemApps,
                                                         boolean includeSelf) {
        List<PackageInfo> result = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // A package without ApplicationInfo counts as non-system. Example: with both flags
            // false, a system package and this app's own package are skipped and every other
            // package is added.
            boolean system = app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if ((system && !includeSystemApps)
                    || (!includeSelf && context.getPackageName().equals(info.packageName))) {
                continue;
            }
            result.add(info);
        }
        return result;
    }

    /**
     * True when the package is installed at versionCode or newer.
     */
    public static boolean isAppInstalled(String packageName, long versionCode) {
        try {
            PackageInfo info = BackupApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            // API 28 and up read the long version code; older releases only have the int field.
            // Example: installed 120 asked for 100 gives true, asked for 130 gives false.
            long installed = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            return installed >= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<ResolveInfo> queryApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns launcher activities, not packages, so an app with two launcher entries appears
        // twice.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * The package's uid, or Integer.MIN_VALUE when it is not installed.
     */
    public static int getPackageUid(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            // Integer.MIN_VALUE is the not-installed marker, so callers must test for it rather
            // than for -1 or 0.
            return Integer.MIN_VALUE;
        }
    }
}
