/*
 * Retrofit form-POST endpoint that asks the cloud where the icons and apks of backed-up apps can
 * be fetched. ExtraApkInfoRepositoryImpl builds it through ServiceFactory.
 */
package com.meizu.desktopbackup.modules.restore.process.model.apkinfo;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.List;

interface ExtraApkInfoApi {

    /**
     * pnmd5List is the toString text of a PnMd5VcBean list (a JSON array of {pn, md5, vc}). The
     * reply lists icon and download URLs only for the apps the cloud holds.
     */
    @FormUrlEncoded
    @POST("app2/extrainfo")
    Flowable<ApiResponse<List<ExtraApkInfoBean>>> extraInfo(@Field("access_token") String accessToken,
                                                            @Field("pnmd5List") String pnMd5List);
}
