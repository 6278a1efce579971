/*
 * Contract for three remote backup calls: listing, deleting and checking desktop backups. Each
 * returns a Flowable of an ApiResponse, and in each one timeStamp is passed on as the server's
 * version value.
 */
package com.meizu.desktopbackup.modules.home.model;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.desktopbackup.common.bean.LauncherConfigBean;

import java.util.List;

public interface BackupDataSource {

    Flowable<ApiResponse<List<BackupRecordBean>>> getBackupList(String token, String imei, String sn, int timeStamp);

    Flowable<ApiResponse<LauncherConfigBean>> deleteBackup(String token, String type, String device, int timeStamp);

    Flowable<ApiResponse<BackupRecordBean>> checkBackup(String token, String imei, String sn, int timeStamp);
}
