/*
 * Contract for the extra-info lookup: given the token and the apps' pn, md5 and vc, it returns a
 * Flowable that carries the cloud reply.
 */
package com.meizu.desktopbackup.modules.restore.process.model.apkinfo;

import io.reactivex.Flowable;

import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;

import java.util.List;

/**
 * Icon and download URLs of backed-up apps.
 */
public interface ExtraApkInfoRepository {

    Flowable<ApiResponse<List<ExtraApkInfoBean>>> requestExtraInfo(String token, List<PnMd5VcBean> apps);
}
