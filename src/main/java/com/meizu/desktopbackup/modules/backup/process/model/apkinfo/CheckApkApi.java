package com.meizu.desktopbackup.modules.backup.process.model.apkinfo;

import a.a.k_2;

import com.meizu.cloud.network.result.ApiResult;

import d.b.c_2;
import d.b.e;
import d.b.i;
import d.b.o;

import java.util.ArrayList;

interface CheckApkApi {

    /**
     * The caller passes auto as 1 or 0, and pnmd5List as the toString text of a PnMd5VcBean list.
     */
    @e
    @o(a = "app2/checkapps")
    k_2<ApiResult<ArrayList<CheckApkResultBean>>> checkApps(@i(a = "auto") int auto,
                                                 @c_2(a = "access_token") String accessToken,
                                                 @c_2(a = "imei") String imei,
                                                 @c_2(a = "sn") String sn,
                                                 @c_2(a = "pnmd5List") String pnMd5List);
}
