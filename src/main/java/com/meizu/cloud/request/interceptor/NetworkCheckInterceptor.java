/*
 * OkHttp interceptor that checks connectivity through the application context before each request
 * continues. In ServiceFactory it is the last interceptor added, so the check runs just before the
 * request goes to the network.
 */
package com.meizu.cloud.request.interceptor;

import okhttp3.Interceptor;
import okhttp3.Response;

import com.meizu.cloud.exception.ServerException;
import com.meizu.cloud.network.NetworkUtils;
import com.meizu.desktopbackup.BackupApplication;

import java.io.IOException;

public class NetworkCheckInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Throws ServerException CODE_NET_ERROR before the chain continues whenever no network is available.
        if (!NetworkUtils.isNetworkAvailable(BackupApplication.getAppContext())) {
            throw new ServerException(ServerException.CODE_NET_ERROR, "has no network");
        }
        return chain.proceed(chain.request());
    }
}
