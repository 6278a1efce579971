package com.meizu.support;

import android.content.Context;

/**
 * 网络状态提供者
 */
public interface NetworkStateProvider {
    /**
     * 网络是否已经连接
     * @param context 上下文
     * @return true 已经连接， false 未连接
     */
    boolean isNetworkConnected(Context context);

    /**
     * Wifi 是否已经连接
     * @param context 上下文
     * @return true 已经连接, false 未连接
     */
    boolean isWifiConnected(Context context);

    /**
     * 获取网络的指定标识
     * @param context 上下文
     * @return 网络标识
     */
    String getNetworkKey(Context context);

    /**
     * 获取网络的信息
     * @param context 上下文
     * @return 网路信息
     */
    NetworkInfo getNetworkInfo(Context context);

    /**
     * Snapshot returned by getNetworkInfo. Its fields are package-private, so only code in
     * com.meizu.support can fill them, and other callers read them through the getters.
     */
    class NetworkInfo {
        boolean connected;
        boolean wifi;
        String key;

        public boolean isConnected() {
            return connected;
        }

        public boolean isWifi() {
            return wifi;
        }

        public String getKey() {
            return key;
        }

        /**
         * Meant for logging. The key is quoted, so a null key prints as mKey='null'.
         */
        public String toString() {
            return "Info{" +
                    "mIsConnected=" + connected +
                    ", mIsWifi=" + wifi +
                    ", mKey='" + key + '\'' +
                    '}';
        }
    }
}
