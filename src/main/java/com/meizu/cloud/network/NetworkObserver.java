package com.meizu.cloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Reports connectivity changes to one listener. Each getInstance or create call gives its own
 * observer, so one caller's unregister never drops another's listener.
 */
public class NetworkObserver {

    public interface NetworkListener {
        void onNetChange(boolean hasNetwork);

        void onWifiChange(boolean isWifi);
    }

    public interface NetworkStateListener {
        void onWifiStateChanged(boolean isConnected);
    }

    private final Context context;
    private NetworkListener listener;
    private NetworkStateListener stateListener;
    private boolean registered;
    private boolean hasNetwork;
    private boolean wifi;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            boolean nowNetwork = NetworkUtils.isNetworkAvailable(context);
            boolean nowWifi = NetworkUtils.isWifiConnected(context);
            boolean netChanged = nowNetwork != hasNetwork;
            boolean wifiChanged = nowWifi != wifi;
            hasNetwork = nowNetwork;
            wifi = nowWifi;
            if (listener != null) {
                if (netChanged) {
                    listener.onNetChange(nowNetwork);
                }
                if (wifiChanged) {
                    listener.onWifiChange(nowWifi);
                }
            }
            if (stateListener != null && wifiChanged) {
                stateListener.onWifiStateChanged(nowWifi);
            }
        }
    };

    private NetworkObserver(Context context) {
        this.context = context;
        hasNetwork = NetworkUtils.isNetworkAvailable(context);
        wifi = NetworkUtils.isWifiConnected(context);
    }

    public static NetworkObserver getInstance(Context context) {
        return new NetworkObserver(context);
    }

    public static NetworkObserver create(Context context) {
        return new NetworkObserver(context);
    }

    public void register(NetworkListener listener) {
        this.listener = listener;
        start();
    }

    public void register(NetworkStateListener listener) {
        setCallback(listener);
    }

    public void setCallback(NetworkStateListener listener) {
        this.stateListener = listener;
        start();
    }

    public void unregister() {
        stop();
    }

    public void stop() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * The state last seen is kept while stopped, so a change made meanwhile is handed on here.
     */
    private void start() {
        if (registered) {
            return;
        }
        registered = true;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(context, null);
    }
}
