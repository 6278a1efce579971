/*
 * Copies an apk file from one path to another through FileUtils.copyFile and reports success as a
 * boolean.
 */
package com.meizu.desktopbackup.util;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.log.Logger;

public class ApkCopier {
    private static final String TAG = "PackageCopyForward";

    public static boolean copyApk(String bakPath, String appPath){
        // The warning is logged before every copy attempt, whatever the outcome.
        Logger.warn(TAG, "apk: \"" + bakPath + "\"  can not read! than copy it!");
        try {
            // A false return from copyFile and any exception both end in false, so callers only
            // need to check the result.
            if (!FileUtils.copyFile(bakPath, appPath)) {
                Logger.error(TAG, "copy apk: \"" + bakPath + "\"  failed!");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "copy apk exception: \"" + bakPath + "\"  failed!");
            return false;
        }
        return true;
    }
}
