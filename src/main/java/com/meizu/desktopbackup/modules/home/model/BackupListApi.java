package com.meizu.desktopbackup.modules.home.model;

import a.a.k_2;

import com.meizu.cloud.net.response.BaseResponse;

import d.b.f;
import d.b.t;

import java.util.List;

/**
 * Lists backups for the access token. imei and sn identify the device, and timeStamp is sent as
 * version.
 */
public interface BackupListApi {

    /**
     * 请求桌面备份列表数据
     */
    @f(a = "desktop/getlist")
    k_2<BaseResponse<List<BackupRecordBean>>> getBackupList(@t(a = "access_token") String token,
                                                            @t(a = "imei") String imei,
                                                            @t(a = "sn") String sn,
                                                            @t(a = "version") int timeStamp);
}
