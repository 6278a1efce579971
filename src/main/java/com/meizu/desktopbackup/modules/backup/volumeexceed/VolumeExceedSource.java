package com.meizu.desktopbackup.modules.backup.volumeexceed;

import a.a.k_2;

import com.meizu.cloud.net.model.ResultModel;

/**
 * Source of the volume-exceeded flag, returned in the server's ResultModel shape.
 */
public interface VolumeExceedSource {
  k_2<ResultModel<Boolean>> checkVolumeExceed(String token, boolean autoBackup);

}
