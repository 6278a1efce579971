package com.meizu.desktopbackup.modules.home.model;

import a.a.k_2;

import com.meizu.cloud.net.response.BaseResponse;
import com.meizu.desktopbackup.common.bean.LauncherConfigBean;

import java.util.List;

/**
 * The three backup record requests behind one interface, so callers need not depend on
 * BackupDataModel.
 */
public interface BackupDataSource {

    k_2<BaseResponse<List<BackupRecordBean>>> getBackupList(String token, String imei, String sn, int timeStamp);

    k_2<BaseResponse<LauncherConfigBean>> deleteBackup(String token, String type, String device, int timeStamp);

    k_2<BaseResponse<BackupRecordBean>> checkBackup(String token, String imei, String sn, int timeStamp);
}
