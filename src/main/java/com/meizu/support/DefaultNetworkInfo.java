/*
 * Answers connectivity questions from the active network only. Each call asks ConnectivityManager
 * afresh, so getNetworkInfo takes three separate readings, which may differ if the network changes
 * between them.
 */
package com.meizu.support;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network state read from ConnectivityManager's active network.
 */
public class DefaultNetworkInfo implements NetworkStateProvider {

    private android.net.NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @Override
    public boolean isNetworkConnected(Context context) {
        android.net.NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    @Override
    public boolean isWifiConnected(Context context) {
        android.net.NetworkInfo info = active(context);
        // A mobile, ethernet or VPN active network counts as not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public String getNetworkKey(Context context) {
        android.net.NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        // The type name, plus ":" and the extra info when present: extra info x on a mobile
        // network gives MOBILE:x, and none gives just WIFI.
        return info.getTypeName() + (info.getExtraInfo() == null ? "" : ":" + info.getExtraInfo());
    }

    @Override
    public NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo info = new NetworkInfo();
        info.connected = isNetworkConnected(context);
        info.wifi = isWifiConnected(context);
        info.key = getNetworkKey(context);
        return info;
    }
}
