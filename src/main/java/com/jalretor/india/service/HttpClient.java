/*
 * Builds one shared HTTP stack for calls to the YouTube Data API search endpoint. The first call
 * to getInstance creates an OkHttp client with 15-second timeouts and full logging, then hands it
 * to a Retrofit instance whose YoutubeSearchApi proxy callers use directly. Both clients live in
 * public fields of the single instance, so every caller shares them.
 */
package com.jalretor.india.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpClient {
    public static final String TAG = "HttpClient";
    private static HttpClient sInstance;
    private static final String URL_YOUTUBE_SEARCH = "https://www.googleapis.com/youtube/v3/search/";
    public OkHttpClient okHttpClient;
    public YoutubeSearchApi youtubeSearchApi;

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot build
     * two clients.
     */
    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    private HttpClient() {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response, including the
        // key query parameter.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(false)
                .build();
        // The base URL can be swapped through the youtube.search.url system property; Retrofit
        // requires it to end with a slash. The scalars converter lets the API return raw response
        // text as String.
        youtubeSearchApi = new Retrofit.Builder().baseUrl(System.getProperty("youtube.search.url", URL_YOUTUBE_SEARCH)).client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(YoutubeSearchApi.class);
    }
}
