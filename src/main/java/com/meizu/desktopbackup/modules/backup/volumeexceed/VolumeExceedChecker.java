/*
 * Answers the volume-exceeded question by calling the server endpoint through a Retrofit service
 * created by ServiceFactory on each call.
 */
package com.meizu.desktopbackup.modules.backup.volumeexceed;

import io.reactivex.Flowable;

import android.os.SystemClock;

import com.meizu.cloud.request.ServiceFactory;
import com.meizu.cloud.request.converter.ApiResponse;

/**
 * 访问云服务，获取是否超过容量
 */
public class VolumeExceedChecker implements VolumeExceedSource {

  @Override public Flowable<ApiResponse<Boolean>> checkVolumeExceed(String token,
      boolean autoBackup) {
    VolumeExceedApi volumeExceedApi = ServiceFactory.getInstance().create(VolumeExceedApi.class);
    // The boolean auto-backup flag becomes 1 or 0 for the "auto" header.
    return volumeExceedApi.checkVolumeExceed(token, autoBackup ? 1 : 0) ;
  }

  // local result in the server's format, without a request
  private Flowable<ApiResponse<Boolean>> buildOkResult() {
    // Blocks the calling thread for one second before building the fixed reply of code 200 and
    // value true.
    SystemClock.sleep(1000L);
    ApiResponse<Boolean> result = new ApiResponse<Boolean>();
    result.setCode(200);
    result.setMessage("OK");
    result.setValue(true);
    return Flowable.just(result);
  }

}
