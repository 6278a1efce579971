/*
 * Retrofit endpoint that fetches the desktop backup list with a GET to desktop/getlist, keyed by
 * token, imei and sn. Its ApiResponse holds a list of BackupRecordBean. As in the check call,
 * timeStamp is sent under the name version.
 */
package com.meizu.desktopbackup.modules.home.model;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface BackupListApi {

    /**
     * 请求桌面备份列表数据
     */
    @GET("desktop/getlist")
    Flowable<ApiResponse<List<BackupRecordBean>>> getBackupList(@Query("access_token") String token,
                                                                 @Query("imei") String imei,
                                                                 @Query("sn") String sn,
                                                                 @Query("version") int timeStamp);
}
