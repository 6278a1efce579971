/*
 * Holds one settings key, its string value and a namespace number as a record Gson can serialise,
 * which toString prints as JSON.
 */
package com.meizu.desktopbackup.settings;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class SettingsEntry {

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    @SerializedName("namespace")
    public int namespace;

    public SettingsEntry(String key, String value, int namespace) {
        this.key = key;
        this.value = value;
        this.namespace = namespace;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
