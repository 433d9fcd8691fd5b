/*
 * Builds a Retrofit ApiService for a base URL. Every request carries the given token in a "token"
 * header, Gson converts the JSON bodies both ways, and callbacks run on the main thread.
 */
package com.lib.vtcpay.base;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The payment server's client at baseUrl, sending the login token (header "token") with every
 * call. Answers arrive on the main thread.
 */
public class ApiClient {
    /**
     * Callback executor for Retrofit that posts each callback to the main looper, so onResponse
     * and onFailure can touch views directly.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * Each call builds a new OkHttpClient and Retrofit; nothing is cached between callers.
     */
    public static ApiService getService(String baseUrl, final String token) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // A null token is sent as an empty value, so the header is always present.
                Request request = chain.request().newBuilder().header("token", token == null ? "" : token).build();
                return chain.proceed(request);
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build()
                .create(ApiService.class);
    }
}
