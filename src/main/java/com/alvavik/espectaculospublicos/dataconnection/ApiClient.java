/*
 * Builds a new Retrofit instance on each call. Its OkHttp client adds a bearer Authorization
 * header carrying the given token to every request, and its Gson converter hands Date fields to
 * GsonUTCDateAdapter. The token is fixed inside the interceptor, so a different token needs
 * another call to getApiClient.
 */
package com.alvavik.espectaculospublicos.dataconnection;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvavik.espectaculospublicos.utils.GsonUTCDateAdapter;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Retrofit requires the base URL to end in '/', and ApiInterface paths are relative to it.
     * The system property api.url, read at each build, points the app at another server.
     */
    private static final String BASE_URL = "https://events-backend.example/api/";

    public static Retrofit getApiClient(final String token) {

            // Connect, read and write timeouts are each one minute, so a stalled phase of a call
            // can wait that long before failing.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .addInterceptor(new Interceptor() {
                        @NonNull
                        @Override
                        public Response intercept(@NonNull Chain chain) throws IOException {

                            Request request = chain.request();
                            // addHeader appends, so a request that already has an Authorization
                            // header gets a second one; a null token becomes the text "Bearer
                            // null".
                            Request newRequest = request.newBuilder()
                                    .addHeader("Authorization", "Bearer " + token)
                                    .build();

                            return chain.proceed(newRequest);
                        }
                    }).build();

            // Only Date fields use the custom adapter; every other type keeps Gson's default
            // mapping.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                    .create();

            return new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(System.getProperty("api.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

    }
}
