package com.meizu.desktopbackup.modules.home.model;

import io.reactivex.Flowable;

import com.meizu.cloud.net.response.BaseResponse;
import com.meizu.desktopbackup.common.bean.LauncherConfigBean;

import java.util.List;

/**
 * The three backup record requests behind one interface, so callers need not depend on
 * BackupDataModel.
 */
public interface BackupDataSource {

    Flowable<BaseResponse<List<BackupRecordBean>>> getBackupList(String token, String imei, String sn, int timeStamp);

    Flowable<BaseResponse<LauncherConfigBean>> deleteBackup(String token, String type, String device, int timeStamp);

    Flowable<BaseResponse<BackupRecordBean>> checkBackup(String token, String imei, String sn, int timeStamp);
}
