/*
 * Retrofit endpoint asking whether the storage volume is exceeded; the token goes in the query,
 * and the auto-backup flag goes in an int header.
 */
package com.meizu.desktopbackup.modules.backup.volumeexceed;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

interface VolumeExceedApi {

  @GET("backup2/volumeexceed")
  Flowable<ApiResponse<Boolean>> checkVolumeExceed(@Query("access_token") String token,
      @Header("auto") int autoBackup);

}
