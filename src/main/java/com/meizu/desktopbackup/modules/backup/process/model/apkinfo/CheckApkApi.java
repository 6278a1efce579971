/*
 * Declares a Retrofit endpoint that posts a form to app2/checkapps and returns the wrapped list of
 * per-app check results as an RxJava Flowable.
 */
package com.meizu.desktopbackup.modules.backup.process.model.apkinfo;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import java.util.ArrayList;

interface CheckApkApi {

    /**
     * The auto flag is sent as a request header. The token, the device identifiers and the app
     * list, already flattened to a single string, are sent as form fields.
     */
    @FormUrlEncoded
    @POST("app2/checkapps")
    Flowable<ApiResponse<ArrayList<CheckApkResultBean>>> checkApps(@Header("auto") int auto,
                                                 @Field("access_token") String accessToken,
                                                 @Field("imei") String imei,
                                                 @Field("sn") String sn,
                                                 @Field("pnmd5List") String pnMd5List);
}
