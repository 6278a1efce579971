/*
 * Gson-mapped record of one desktop backup as the server sends it, also used directly as a list
 * item; each field is public and bound to its JSON key. When a response leaves out type, the field
 * keeps DESKTOP, because Gson builds the object through its no-argument constructor.
 */
package com.meizu.desktopbackup.modules.home.model;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meizu.cloud.base.recyclerview.adapter.ViewTyped;

@Keep
public class BackupRecordBean implements ViewTyped {
    @SerializedName("type")
    public String type = "DESKTOP";

    @SerializedName("updateTime")
    public long updateTime;

    @SerializedName("size")
    public int size;

    @SerializedName("path")
    public String path;

    @SerializedName("deviceName")
    public String deviceName;

    @SerializedName("device")
    public String device;

    @SerializedName("version")
    public int version;

    @SerializedName("userId")
    public int userId;

    @SerializedName("fingerprint")
    public String fingerprint;

    @Override
    public String toString() {
        // Returns the whole record in its JSON form, using a new Gson on each call.
        return new Gson().toJson(this);
    }

    @Override
    public int getViewType() {
        return 0;
    }

}
