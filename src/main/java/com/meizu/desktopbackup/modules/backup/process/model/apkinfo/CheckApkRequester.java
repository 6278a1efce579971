/*
 * Declares one call that takes an access token and a list of package, MD5 and version entries, and
 * returns the server's check results as a Flowable.
 */
package com.meizu.desktopbackup.modules.backup.process.model.apkinfo;

import io.reactivex.Flowable;

import android.content.Context;

import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;

import java.util.ArrayList;
import java.util.List;

public interface CheckApkRequester {

    Flowable<ApiResponse<ArrayList<CheckApkResultBean>>> requestCheckApps(Context context, String accessToken, List<PnMd5VcBean> appsToCheck, boolean isAuto);

}
