package com.meizu.desktopbackup.modules.backup.volumeexceed;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;

/**
 * Source of the volume-exceeded flag, returned in the server's ApiResponse shape.
 */
public interface VolumeExceedSource {
  Flowable<ApiResponse<Boolean>> checkVolumeExceed(String token, boolean autoBackup);

}
