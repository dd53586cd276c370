package com.alrotix.animeshifter.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one AnimeApiService of the app, built on first use. The base URL is the api.base.url
 * system property and must end with "/", since the service's paths are relative.
 */
public class ApiClient {
    /**
     * This is used only while api.base.url is unset.
     */
    private static final String DEFAULT_BASE_URL = "https://anime-host.example/api/";

    private static AnimeApiService apiService;
    /**
     * Read by the interceptor on every request, so a change applies to the next call. Null sends
     * no Authorization header.
     */
    private static volatile String authToken;

    /**
     * Synchronized so that racing first calls build one service. A later change to api.base.url
     * applies only after apiService is cleared.
     */
    public static synchronized AnimeApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // The token is read once, so the null check and the header see the same
                        // value even if setAuthToken runs meanwhile.
                        String token = authToken;
                        if (token != null) {
                            // header() replaces any Authorization header already on the request.
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + token)
                                    .build();
                        }
                        return chain.proceed(request);
                    })
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", DEFAULT_BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks are posted to the main thread explicitly: Retrofit picks the
                    // Android main thread by itself only when it detects a Dalvik VM, which
                    // Robolectric is not, and would otherwise call back on an OkHttp thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            apiService = retrofit.create(AnimeApiService.class);
        }
        return apiService;
    }

    public static void setAuthToken(String token) {
        authToken = token;
    }
}
