/*
 * Holds one app's package name, apk name, version code, version name, author and md5 as strings.
 * It renders them as JSON through Gson, with each field written under the short key in its
 * SerializedName annotation.
 */
package com.meizu.desktopbackup.common.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class LauncherApkInfoBean {
    @SerializedName("pn")
    public String packageName;
    @SerializedName("an")
    public String apkName;
    @SerializedName("vc")
    public String versionCode;
    @SerializedName("vn")
    public String versionName;
    @SerializedName("au")
    public String author;
    @SerializedName("md5")
    public String md5;

    public LauncherApkInfoBean() {
    }

    public LauncherApkInfoBean(String packageName, String apkName, String versionCode, String versionName, String author, String md5) {
        this.packageName = packageName;
        this.apkName = apkName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.author = author;
        this.md5 = md5;
    }

    /**
     * A new Gson is built on every call. With Gson's default settings null fields are left out, so
     * a bean made with the no-argument constructor prints as {}.
     */
    @Override
    public String toString() {
        //序列化
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
