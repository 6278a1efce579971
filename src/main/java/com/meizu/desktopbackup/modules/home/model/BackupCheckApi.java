/*
 * Retrofit endpoint that checks for a desktop backup with a GET to desktop/check, keyed by token,
 * imei and sn, and returns one BackupRecordBean inside an ApiResponse. The timeStamp argument is
 * sent as the version query parameter.
 */
package com.meizu.desktopbackup.modules.home.model;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BackupCheckApi {

    /**
     * 检查本机的桌面备份
     */
    @GET("desktop/check")
    Flowable<ApiResponse<BackupRecordBean>> checkBackup(@Query("access_token") String token,
                                                         @Query("imei") String imei,
                                                         @Query("sn") String sn,
                                                         @Query("version") int timeStamp);
}
