package com.meizu.desktopbackup.modules.backup.volumeexceed;

import io.reactivex.Flowable;

import com.meizu.cloud.net.model.ResultModel;

/**
 * Source of the volume-exceeded flag, returned in the server's ResultModel shape.
 */
public interface VolumeExceedSource {
  Flowable<ResultModel<Boolean>> checkVolumeExceed(String token, boolean autoBackup);

}
