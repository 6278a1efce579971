/*
 * Holds one package's notification settings as a record Gson can serialise, and toString renders
 * it as JSON using the serialised names. The constructor sets four of the fields, so badgeFlag and
 * filterFlag stay 0 unless they are assigned directly. @Keep and the explicit names keep the class
 * and its JSON keys intact when the code is shrunk.
 */
package com.meizu.desktopbackup.settings;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class NotificationManagementEntry {

    @SerializedName("badgeFlag")
    public int badgeFlag;

    @SerializedName("filterFlag")
    public int filterFlag;

    @SerializedName("pkgName")
    public String pkgName;

    @SerializedName("notificationEnableFlag")
    public int notificationEnableFlag;

    @SerializedName("headUpVisibilityFlag")
    public int headUpVisibilityFlag;

    @SerializedName("remindEnableFlag")
    public int remindEnableFlag;

    public NotificationManagementEntry(String pkgName, int notificationEnableFlag,
                                       int headUpVisibilityFlag, int remindEnableFlag) {
        this.pkgName = pkgName;
        this.notificationEnableFlag = notificationEnableFlag;
        this.headUpVisibilityFlag = headUpVisibilityFlag;
        this.remindEnableFlag = remindEnableFlag;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
