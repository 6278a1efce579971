/*
 * Carries a package name, md5 and version code as strings, tagged with JsonBodyMarker, and prints
 * them as JSON under the keys pn, md5 and vc.
 */
package com.meizu.desktopbackup.common.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meizu.cloud.request.converter.JsonBodyMarker;

@Keep
public class PnMd5VcBean implements JsonBodyMarker {
    @SerializedName("pn")
    public String packageName;
    @SerializedName("md5")
    public String md5;
    @SerializedName("vc")
    public String versionCode;

    public PnMd5VcBean(String packageName, String md5, String versionCode) {
        this.packageName = packageName;
        this.md5 = md5;
        this.versionCode = versionCode;
    }

    /**
     * Gson's defaults skip null fields, so a bean built with only a package name prints just its
     * pn entry.
     */
    @Override
    public String toString() {
        //序列化
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
