package com.meizu.cloud.request;

import android.text.TextUtils;

import b.ac;
import b.ae;
import b.ag;
import b.b_2;
import b.v;
import b.z;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.request.converter.GsonConverterFactory;
import com.meizu.cloud.request.interceptor.NetworkCheckInterceptor;

import d.a.a.h;
import d.n;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class ServiceFactory {
    private static final String TAG = "RequestManager";

    private static final String BASE_URL = "https://api.example/c/android/";
    private static ServiceFactory instance;
    private n retrofit;
    private static final Object LOCK = new Object();

    // Re-sends the failed request with a fresh access_token query parameter
    private b_2 tokenInterceptor = new b_2() {
        @Override
        public ac a(ag route, ae response) throws IOException {
            // A null or empty token yields null, and no rebuilt request is produced.
            String token = AuthTokenProvider.getInstance().getToken(true);
            if (TextUtils.isEmpty(token))
                return null;
            ac original = response.a();
            v.a_2 urlBuilder = original.a().v()
                    .a(original.a().c())
                    .f(original.a().i())
                    .c("access_token", token);
            return original.f()
                    .a(original.b(), original.d())
                    .a(urlBuilder.c())
                    .d();
        }
    };

    /**
     * Creates the instance under LOCK, so concurrent first callers share one instance and init()
     * runs only once.
     */
    public static ServiceFactory getInstance() {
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

    /**
     * retrofit is assigned only in init(), which the constructor always runs first.
     */
    public <T> T createService(Class<T> service) {
        return retrofit.a(service);
    }

    private void init() {
        b.b.a_2 logging = new b.b.a_2();
        logging.a(b.b.a_2.a_3.BASIC);

        z okHttpClient = new z.a_2()
                .a(tokenInterceptor)
                .a(logging)
                .c(true)
                .a(15, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .a(new NetworkCheckInterceptor())
                .c();

        // BASE_URL ends with '/' so relative paths resolve under /c/android/ instead of replacing
        // its last segment.
        retrofit = new n.a_2()
                .a(BASE_URL)
                .a(GsonConverterFactory.create())
                .a(h.a())
                .a(okHttpClient)
                .a();

    }

}
