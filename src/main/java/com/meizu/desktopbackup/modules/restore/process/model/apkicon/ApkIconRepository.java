package com.meizu.desktopbackup.modules.restore.process.model.apkicon;

import android.graphics.Bitmap;

/**
 * Icons of the apps still to restore, fetched from their icon URLs.
 */
public interface ApkIconRepository {

    /**
     * Blocks while fetching; null when the icon can't be had.
     */
    Bitmap loadIcon(String iconUrl, String packageName) throws Exception;

    /**
     * Drops the fetched icons the image cache holds in memory.
     */
    void clearCache();
}
