/*
 * Retrofit endpoint that deletes a backup record with a GET to backup2/delete. It picks the record
 * by type and device rather than by imei and sn. timeStamp is sent as version, and the response
 * body is parsed as LauncherConfigBean.
 */
package com.meizu.desktopbackup.modules.home.model;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.desktopbackup.common.bean.LauncherConfigBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BackupDeleteApi {

    /**
     * 删除桌面备份记录
     */
    @GET("backup2/delete")
    Flowable<ApiResponse<LauncherConfigBean>> deleteBackup(@Query("access_token") String token,
                                                            @Query("type") String type,
                                                            @Query("device") String device,
                                                            @Query("version") int timeStamp);

}
