/*
 * Sends the extra-info request. A new Retrofit service is made on each call, and the returned
 * Flowable only reaches the network when subscribed.
 */
package com.meizu.desktopbackup.modules.restore.process.model.apkinfo;

import io.reactivex.Flowable;

import com.meizu.cloud.request.ServiceFactory;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;

import java.util.List;

public class ExtraApkInfoRepositoryImpl implements ExtraApkInfoRepository {

    /**
     * apps must not be null, since its toString is sent.
     */
    @Override
    public Flowable<ApiResponse<List<ExtraApkInfoBean>>> requestExtraInfo(String token, List<PnMd5VcBean> apps) {
        // The list travels as its toString text, a JSON array of the beans.
        return ServiceFactory.getInstance().create(ExtraApkInfoApi.class)
                .extraInfo(token, apps.toString());
    }
}
