/*
 * Reads the device identifier and serial number, builds the Retrofit API from the shared service
 * factory and passes the app list to it as a single form string.
 */
package com.meizu.desktopbackup.modules.backup.process.model.apkinfo;

import io.reactivex.Flowable;

import android.content.Context;

import com.meizu.cloud.request.ServiceFactory;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;

import java.util.ArrayList;
import java.util.List;

public class CheckApkRequesterImpl implements CheckApkRequester {

    @Override
    public Flowable<ApiResponse<ArrayList<CheckApkResultBean>>> requestCheckApps(Context context, String accessToken,
                                                                  List<PnMd5VcBean> appsToCheck, boolean isAuto) {
        String imei = DeviceId.getDeviceId(context);
        String sn = DeviceId.getSerial();

        CheckApkApi api = ServiceFactory.getInstance().create(CheckApkApi.class);

        // The boolean becomes 1 or 0 for the auto header. The list is sent as its toString, so
        // each entry's text comes from that entry's own toString.
        return api.checkApps(isAuto ? 1 : 0, accessToken, imei, sn, appsToCheck.toString());
    }

}
