/*
 * Prepares the desktop backup upload. It writes the shell and launcher database files, collects
 * them together with the files of each successful item, and zips them to one fixed path. It then
 * builds an upload request for that zip with metadata headers. buildBackupRequest throws unless
 * the zip already exists, so zipDesktopFiles has to run first. Both database writers have to run
 * before zipping, because collectBackupFiles always lists those two paths. Size totals and the APK
 * info list come from the session's successful apps.
 */
package com.meizu.desktopbackup.modules.backup.process.model.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.fileutil.Md5Hasher;
import com.meizu.cloud.fileutil.ZipUtils;
import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.common.bean.LauncherApkInfoBean;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.exception.BackupException;
import com.meizu.desktopbackup.helper.LauncherIoHelper;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupConfigRepositoryImpl implements BackupRepository {

    private static final String LOG_TAG = "BackupConfigRepository";

    private static final String BACKUP_URL = "https://backup.example/c/android/backup2/backup";


    /**
     * Hashes and measures the zip on disk and sends those values as headers, along with the device
     * identifiers, auto flag, description and token.
     */
    @Override
    public FileUploadRequest buildBackupRequest(Context context, String accessToken, String desc,
                                                boolean isAuto, long dataSizeInByte) throws BackupException {
        String filename = AppPaths.DESKTOP_ZIP_PATH;
        File desktopFile = new File(filename);
        // A missing zip is reported as a BackupException with the same code that the other
        // failures in this class use.
        if (!desktopFile.exists()) {
            throw new BackupException(30007,
                    "backup config file not found");
        }

        String imei = DeviceId.getDeviceId(context);
        String sn = DeviceId.getSerial();
        String md5 = Md5Hasher.fileMd5(filename);
        long fileSize = desktopFile.length();
        int version = 40;
        String autoValue = isAuto ? "1" : "0";

        FileUploadRequest request = new FileUploadRequest(BACKUP_URL, "desktopbackup", desktopFile);
        // data-size is the caller's byte count plus the zip length. For example, 5000 bytes of
        // APKs and a 200-byte zip give 5200.
        request.addHeader("imei", imei)
                .addHeader("sn", sn)
                .addHeader("version", String.valueOf(version))
                .addHeader("md5", md5)
                .addHeader("file-size", String.valueOf(fileSize))
                .addHeader("type", "DESKTOP")
                .addHeader("Content-Range", String.valueOf(0))
                .addHeader("auto", autoValue)
                .addHeader("desc", desc)
                .addHeader("data-size", String.valueOf(dataSizeInByte + fileSize))
                .addHeader("access_token", accessToken);

        return request;
    }

    @Override
    public long sumBackupDataSize(BackupSession session) {
        long size = 0;
        for (BackupAppInfo appInfo : session.getSuccessApps()) {
            size += appInfo.getApkSize();
        }
        return size;
    }

    /**
     * Returns the names of the successfully backed-up items together with the files to put into the zip.
     */
    @Override
    @NonNull
    public Pair<String, String[]> collectBackupFiles(BackupSession session) {
        List<String> detailInfo = new ArrayList<>();
        List<String> filenames = new ArrayList<>();

        // The two database files always come first in the list, even when no item succeeded.
        filenames.add(AppPaths.LAUNCHER_DB_PATH);
        filenames.add(AppPaths.SHELL_DB_PATH);

        for (BackupAppInfo appInfo : session.getPausedSelectedApps()) {
            // Items in any other state add neither a name nor files.
            if (appInfo.getEntryState() != BackupAppInfo.BackupState.SUCCESS) {
                continue;
            }
            detailInfo.add(appInfo.getPackageName());

            // Any other package name is kept in the detail list but adds no file.
            switch (appInfo.getPackageName()) {
                case "PERSONAL":
                    filenames.add(AppPaths.PERSONAL_MAIN_PATH);
                    filenames.add(AppPaths.PERSONAL_FIRST_EXTRA_PATH);
                    filenames.add(AppPaths.PERSONAL_SECOND_EXTRA_PATH);
                    break;
                case "ASSIST":
                    filenames.add(AppPaths.ASSIST_PATH);
                    break;
                case "NOTIFICATION_STATUS_BAR":
                    filenames.add(AppPaths.NOTIFICATION_STATUS_BAR_PATH);
                    break;
            }
        }

        // DESKTOP always closes the list. For example, one successful ASSIST item gives the detail
        // string "[ASSIST, DESKTOP]".
        detailInfo.add("DESKTOP");
        String[] names = new String[filenames.size()];
        return new Pair<>(detailInfo.toString(), filenames.toArray(names));
    }

    @Override
    public String buildLauncherApkInfoJson(BackupSession backupSession) {
        List<LauncherApkInfoBean> apkInfoList = new ArrayList<>();

        for (BackupAppInfo backupAppInfo : backupSession.getSuccessApps()) {
            LauncherApkInfoBean apkInfoBean = new LauncherApkInfoBean(
                    backupAppInfo.getPackageName(),
                    backupAppInfo.getApkName(),
                    backupAppInfo.getVersionCode(),
                    backupAppInfo.getVersionName(),
                    "",
                    backupAppInfo.getMd5());

            apkInfoList.add(apkInfoBean);
        }
        return apkInfoList.toString();
    }

    @Override
    public void writeShellDb() throws BackupException {
        File shellFile = new File(AppPaths.SHELL_DB_PATH);
        try {
            // Copies the stream from LauncherIoHelper to the shell database path. An IOException
            // is rethrown as a BackupException.
            FileUtils.writeToFile(LauncherIoHelper.openBackupInputStream(), shellFile);
        } catch (IOException e) {
            throw new BackupException(30007,
                    "write shell db file error, exception: " + e.toString());
        }
    }

    @Override
    public void writeLauncherDb(String payload) throws BackupException {
        try {
            // Writes the payload to the launcher database path, which collectBackupFiles later
            // lists.
            FileUtils.writeStringToFile(payload, AppPaths.LAUNCHER_DB_PATH);
        } catch (IOException e) {
            throw new BackupException(30007,
                    "write launcher db file error! exception: " + e.toString());
        }
    }

    @Override
    public String zipDesktopFiles(String... filenames) throws BackupException {
        String zipFilePath = AppPaths.DESKTOP_ZIP_PATH;

        try {
            File desktopFile = new File(zipFilePath);
            // Any earlier zip at the fixed path is deleted before the new one is written there.
            // That same path is returned to the caller.
            if (desktopFile.exists()) {
                desktopFile.delete();
            }

            ZipUtils.zipFiles(zipFilePath, filenames);
        } catch (IOException e) {
            throw new BackupException(30007,
                    "zip desktop.zip file error! exception: " + e.toString());
        }

        return zipFilePath;
    }
}
