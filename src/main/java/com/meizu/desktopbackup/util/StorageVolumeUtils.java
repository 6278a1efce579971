/*
 * Lists the device's storage volumes, trying the hidden API first and the public one second.
 */
package com.meizu.desktopbackup.util;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

public class StorageVolumeUtils {

    /**
     * Every storage volume of the device, through the hidden StorageManager.getVolumeList(), or
     * the public getStorageVolumes() where that is absent.
     *
     * @return the volumes, or null when neither is available
     */
    public static StorageVolume[] getVolumeList(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Result<StorageVolume[]> result = Reflect.ofInstance(storageManager).method("getVolumeList").invoke();
            // A successful hidden call that returns null still falls through to the public API.
            if (result.success && result.value != null) {
                return result.value;
            }
            // getStorageVolumes exists from API 24 (N). Below that, once the hidden call has
            // failed, null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
            }
        } catch (Exception e) {
            // Any exception, including one from getStorageVolumes, ends in null.
            e.printStackTrace();
        }
        return null;
    }
}
