package com.meizu.desktopbackup.modules.home.model;

import a.a.k_2;

import com.meizu.cloud.net.response.BaseResponse;
import com.meizu.desktopbackup.common.bean.LauncherConfigBean;

import d.b.f;
import d.b.t;

/**
 * Delete lives under backup2/, unlike list and check under desktop/. The int argument goes out as
 * the version query parameter.
 */
public interface BackupDeleteApi {

    /**
     * 删除桌面备份记录
     */
    @f(a = "backup2/delete")
    k_2<BaseResponse<LauncherConfigBean>> deleteBackup(@t(a = "access_token") String token,
                                                       @t(a = "type") String type,
                                                       @t(a = "device") String device,
                                                       @t(a = "version") int timeStamp);

}
