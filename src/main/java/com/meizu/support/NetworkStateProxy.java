/*
 * Shared NetworkStateProvider that forwards every query to DefaultNetworkInfo unless an override
 * has been set, reading the current delegate on each call. The instance is created at class load,
 * so getInstance is usable at any time.
 */
package com.meizu.support;

import android.content.Context;

public class NetworkStateProxy extends DelegateProxy<NetworkStateProvider> implements NetworkStateProvider {
    private static NetworkStateProxy instance = new NetworkStateProxy(new DefaultNetworkInfo());

    public static NetworkStateProxy getInstance() {
        return instance;
    }

    /**
     * Protected, leaving getInstance as the way in outside subclasses and the package.
     */
    protected NetworkStateProxy(NetworkStateProvider defaultDelegate) {
        super(defaultDelegate);
    }

    @Override
    public boolean isNetworkConnected(Context context) {
        return getDelegate().isNetworkConnected(context);
    }

    @Override
    public boolean isWifiConnected(Context context) {
        return getDelegate().isWifiConnected(context);
    }

    @Override
    public String getNetworkKey(Context context) {
        return getDelegate().getNetworkKey(context);
    }

    @Override
    public NetworkInfo getNetworkInfo(Context context) {
        return getDelegate().getNetworkInfo(context);
    }
}
