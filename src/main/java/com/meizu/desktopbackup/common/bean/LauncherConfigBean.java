/*
 * Pairs a device string with a file string and prints them as JSON under the keys device and file;
 * Gson's defaults leave out null fields.
 */
package com.meizu.desktopbackup.common.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class LauncherConfigBean {
    @SerializedName("device")
    public String device;
    @SerializedName("file")
    public String file;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
