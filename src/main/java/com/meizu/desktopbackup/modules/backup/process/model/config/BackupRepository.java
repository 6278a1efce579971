/*
 * Defines the steps a backup flow uses for the desktop config upload: writing the two database
 * files, collecting and zipping files, summing sizes, building the APK info text and building the
 * upload request.
 */
package com.meizu.desktopbackup.modules.backup.process.model.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.desktopbackup.exception.BackupException;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;

public interface BackupRepository {

    /**
     * The pair holds the detail string first and the array of file paths second.
     */
    @NonNull
    Pair<String, String[]> collectBackupFiles(BackupSession session);

    FileUploadRequest buildBackupRequest(Context context, String accessToken, String desc,
                                         boolean isAuto, long dataSizeInByte) throws BackupException;

    String buildLauncherApkInfoJson(BackupSession backupSession);

    long sumBackupDataSize(BackupSession session);

    void writeShellDb() throws BackupException;

    void writeLauncherDb(String payload) throws BackupException;

    String zipDesktopFiles(String... filenames) throws BackupException;
}
