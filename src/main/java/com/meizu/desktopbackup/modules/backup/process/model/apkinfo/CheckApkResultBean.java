/*
 * Holds one server check result: the inherited package, MD5 and version fields plus size, an
 * upload flag and a range, bound to JSON keys by Gson annotations.
 */
package com.meizu.desktopbackup.modules.backup.process.model.apkinfo;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;

@Keep
public class CheckApkResultBean extends PnMd5VcBean {

    @SerializedName("size")
    public long size;

    @SerializedName("needUpload")
    public boolean needUpload;

    @SerializedName("range")
    public long range;

    /**
     * The constructor never sets size, so it stays 0 unless Gson fills it.
     */
    public CheckApkResultBean(String pn, String md5, String vc, boolean needUpload, long range) {
        super(pn, md5, vc);
        this.needUpload = needUpload;
        this.range = range;
    }

    @Override
    public String toString(){
        // Builds a new Gson on each call and returns this object as JSON.
        return new Gson().toJson(this);
    }
}
