/*
 * Retrofit GET endpoint for a backup record's zip. @Streaming lets the body be read as it arrives
 * instead of being buffered whole in memory. RestoreConfigImpl builds it.
 */
package com.meizu.desktopbackup.modules.restore.process.model.config;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

interface RestoreConfigApi {

    /**
     * Streams the backup zip of one record: type and device name the record, version is the
     * record's version. The body is the raw zip (application/*); errors come as non-2xx statuses.
     */
    @Streaming
    @GET("backup2/download")
    Flowable<ResponseBody> download(@Query("access_token") String accessToken,
                                    @Query("type") String type,
                                    @Query("device") String device,
                                    @Query("version") int version);
}
