// Stand-in for the maker's app update SDK: its helper reading an installed package's version name.
package com.meizu.update.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class RegionUtil {
    /**
     * The versionName of the installed package, or null when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
