/*
 * Builds one shared Retrofit instance that turns service interfaces into calls against BASE_URL.
 * getInstance creates the singleton lazily under LOCK, and the constructor's init wires an OkHttp
 * client with a host-rewrite interceptor, the token authenticator, BASIC logging, a network check
 * and timeouts. Gson converters and RxJava2 call adapters are added on the Retrofit side. Every
 * service proxy from create() shares that one client.
 */
package com.meizu.cloud.request;

import android.text.TextUtils;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.request.converter.GsonConverterFactory;
import com.meizu.cloud.request.interceptor.NetworkCheckInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class ServiceFactory {
    private static final String TAG = "RequestManager";

    private static final String BASE_URL = "https://api.example/c/android/";
    // Points every request at another server (scheme, host and port), e.g. http://127.0.0.1:8080
    static final String SERVER_PROPERTY = "desktopbackup.server";
    private static ServiceFactory instance;
    private Retrofit retrofit;
    private static final Object LOCK = new Object();

    // Re-sends the failed request with a fresh access_token query parameter
    private Authenticator tokenInterceptor = new Authenticator() {
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // OkHttp calls this after a 401 response. Returning null gives up and hands the 401 to
            // the caller; otherwise the same method, body and URL are re-sent with access_token
            // replaced.
            String token = AuthTokenProvider.getInstance().getToken(true);
            if (TextUtils.isEmpty(token))
                return null;
            Request original = response.request();
            HttpUrl.Builder urlBuilder = original.url().newBuilder()
                    .scheme(original.url().scheme())
                    .host(original.url().host())
                    .setQueryParameter("access_token", token);
            return original.newBuilder()
                    .method(original.method(), original.body())
                    .url(urlBuilder.build())
                    .build();
        }
    };

    public static ServiceFactory getInstance() {
        // Holding LOCK for the whole check-and-create means racing first calls still build only
        // one factory.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ServiceFactory();
            }
            return instance;
        }
    }

    private ServiceFactory() {
        init();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    private void init() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Application interceptors run in the order added: host rewrite, then logging, then the
        // network check. Logs therefore show the rewritten URL. An authenticator retry is re-sent
        // below these interceptors and keeps the rewritten host.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Read on every request, so setting or clearing the property takes effect
                    // without rebuilding the client.
                    String server = System.getProperty(SERVER_PROPERTY);
                    if (TextUtils.isEmpty(server)) {
                        return chain.proceed(request);
                    }
                    HttpUrl target = HttpUrl.get(server);
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .authenticator(tokenInterceptor)
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new NetworkCheckInterceptor())
                .build();

        // The base URL ends with '/', which Retrofit requires to resolve relative endpoint paths.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

    }

}
