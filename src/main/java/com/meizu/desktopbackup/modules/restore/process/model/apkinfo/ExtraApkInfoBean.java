/*
 * Gson reply bean that adds the two fetch URLs to the pn, md5 and vc fields of its parent. @Keep
 * stops the shrinker from removing or renaming it.
 */
package com.meizu.desktopbackup.modules.restore.process.model.apkinfo;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;

/**
 * One app of the extra-info reply: pn, md5 and vc as sent, plus where its icon and apk can be
 * fetched.
 */
@Keep
public class ExtraApkInfoBean extends PnMd5VcBean {
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("downloadUrl")
    public String downloadUrl;

    public ExtraApkInfoBean(String packageName, String md5, String versionCode) {
        super(packageName, md5, versionCode);
    }
}
