package com.meizu.desktopbackup.modules.backup.volumeexceed;

import a.a.k_2;

import com.meizu.cloud.net.model.ResultModel;

import d.b.f;
import d.b.i;
import d.b.t;

/**
 * Server endpoint that reports whether the backup volume is exceeded; auto travels as an int.
 */
interface VolumeExceedApi {

  @f(a = "backup2/volumeexceed")
  k_2<ResultModel<Boolean>> checkVolumeExceed(@t(a = "access_token") String token,
      @i(a = "auto") int autoBackup);

}
