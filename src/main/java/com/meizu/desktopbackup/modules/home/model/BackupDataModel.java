/*
 * Implements BackupDataSource by passing each call to the matching Retrofit interface
 * (BackupListApi, BackupDeleteApi or BackupCheckApi), with the same arguments in the same order.
 * It holds no state. On every call it asks ServiceFactory.getInstance() for the service object
 * instead of keeping one.
 */
package com.meizu.desktopbackup.modules.home.model;

import io.reactivex.Flowable;

import com.meizu.cloud.request.ServiceFactory;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.desktopbackup.common.bean.LauncherConfigBean;

import java.util.List;

public class BackupDataModel implements BackupDataSource {

    @Override
    public Flowable<ApiResponse<List<BackupRecordBean>>> getBackupList(String token, String imei, String sn, int timeStamp) {
        return ServiceFactory.getInstance().create(BackupListApi.class).getBackupList(token, imei, sn, timeStamp);
    }

    @Override
    public Flowable<ApiResponse<LauncherConfigBean>> deleteBackup(String token, String type, String device, int timeStamp) {
        return ServiceFactory.getInstance().create(BackupDeleteApi.class).deleteBackup(token, type, device, timeStamp);
    }

    @Override
    public Flowable<ApiResponse<BackupRecordBean>> checkBackup(String token, String imei, String sn, int timeStamp) {
        return ServiceFactory.getInstance().create(BackupCheckApi.class).checkBackup(token, imei, sn, timeStamp);
    }
}
