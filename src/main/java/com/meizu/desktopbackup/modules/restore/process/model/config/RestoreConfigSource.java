package com.meizu.desktopbackup.modules.restore.process.model.config;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import com.meizu.desktopbackup.common.bean.LauncherApkInfoBean;

import java.util.List;

/**
 * The backup zip of a record: fetched from the cloud, then unpacked and read here.
 */
public interface RestoreConfigSource {

    /**
     * Streams the backup zip of the record (device, version, type) of the signed-in user.
     */
    Flowable<ResponseBody> requestRestoreFile(String token, String device, int version, String type);

    /**
     * Removes the files unpacked from an earlier backup zip, so settings files that the new zip
     * lacks do not show as present.
     */
    void deleteConfig();

    /**
     * Unpacks the downloaded zip into the settings folder and returns the apps of its launcher
     * list (empty when the zip has none).
     */
    List<LauncherApkInfoBean> loadLauncherApps() throws Exception;
}
