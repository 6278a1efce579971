package com.meizu.desktopbackup.modules.home.model;

import a.a.k_2;

import com.meizu.cloud.net.response.BaseResponse;

import d.b.f;
import d.b.t;

/**
 * Returns one record rather than a list. The parameters match BackupListApi, with timeStamp sent
 * as version.
 */
public interface BackupCheckApi {

    /**
     * 检查本机的桌面备份
     */
    @f(a = "desktop/check")
    k_2<BaseResponse<BackupRecordBean>> checkBackup(@t(a = "access_token") String token,
                                                    @t(a = "imei") String imei,
                                                    @t(a = "sn") String sn,
                                                    @t(a = "version") int timeStamp);
}
