/*
 * Fetches a record's backup zip and reads its launcher app list. requestRestoreFile only opens the
 * stream; loadLauncherApps expects the zip to be waiting at LAUNCHER_DATA_PATH. deleteConfig comes
 * before loadLauncherApps: it clears plain files left by an earlier unpack but keeps the new zip.
 * loadLauncherApps then unpacks that zip into SETTINGS_DIR and parses the launcher JSON.
 */
package com.meizu.desktopbackup.modules.restore.process.model.config;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.fileutil.ZipUtils;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.request.ServiceFactory;
import com.meizu.desktopbackup.common.bean.LauncherApkInfoBean;
import com.meizu.desktopbackup.config.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreConfigImpl implements RestoreConfigSource {

    private static final String TAG = "RestoreConfigImpl";

    @Override
    public Flowable<ResponseBody> requestRestoreFile(String token, String device, int version, String type) {
        // The argument order differs: this method takes (device, version, type), while the service
        // takes (type, device, version).
        return ServiceFactory.getInstance().create(RestoreConfigApi.class)
                .download(token, type, device, version);
    }

    @Override
    public void deleteConfig() {
        // Only the unpacked files go; the freshly downloaded zip is kept for loadLauncherApps.
        File[] files = new File(AppPaths.SETTINGS_DIR).listFiles();
        // The settings folder is absent or unreadable, so there is nothing to delete.
        if (files == null) {
            return;
        }
        File zip = new File(AppPaths.LAUNCHER_DATA_PATH);
        for (File file : files) {
            // File.equals compares path strings, so the zip is kept only when LAUNCHER_DATA_PATH
            // spells it exactly as SETTINGS_DIR plus its file name.
            if (file.isFile() && !file.equals(zip)) {
                file.delete();
            }
        }
    }

    @Override
    public List<LauncherApkInfoBean> loadLauncherApps() throws Exception {
        // The zip holds its files flat (backup zips each file under its own name), so each one
        // lands in the settings folder under that name.
        FileUtils.createDirs(AppPaths.SETTINGS_DIR);
        ZipUtils.unzip(AppPaths.LAUNCHER_DATA_PATH, AppPaths.SETTINGS_DIR);
        // The launcher list is read under its bare file name, wherever the backup took it from
        // (see unpackedPath).
        String json = FileUtils.readTextFile(unpackedPath(AppPaths.LAUNCHER_DB_PATH));
        Logger.debug(TAG, "launcher apps = " + json);
        List<LauncherApkInfoBean> apps = null;
        // A missing or blank file ends in an empty list rather than null, and so does the JSON
        // literal null, for which Gson returns null.
        if (json != null && json.trim().length() > 0) {
            apps = new Gson().fromJson(json, new TypeToken<List<LauncherApkInfoBean>>() {}.getType());
        }
        return apps != null ? apps : new ArrayList<LauncherApkInfoBean>();
    }

    /**
     * Where a file the backup zipped from the given path is found after unpacking.
     */
    public static String unpackedPath(String backupPath) {
        // Example: a backup path /x/y/launcher.json maps to SETTINGS_DIR/launcher.json. Only the
        // last name segment is kept, so backed-up files need distinct names.
        return new File(AppPaths.SETTINGS_DIR, new File(backupPath).getName()).getPath();
    }
}
