/*
 * Runs the live-video search for a channel and pulls a video id out of the JSON text returned.
 * execute asks the HttpClient singleton for its YoutubeSearchApi, runs the request synchronously
 * on the calling thread, and scans the body text for the first videoId field instead of parsing it
 * as JSON. Alongside this sit a Retrofit converter that wraps a response body in a Page, a generic
 * GET service keyed by path, and an interceptor that turns encoded question marks back into
 * literal ones.
 */
package com.jalretor.india.service;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class PageFetcher {

    public PageFetcher() {
    }

    static class Page {
        String content;

        Page(String content) {
            this.content = content;
        }
    }

    static final class PageAdapter implements retrofit2.Converter<ResponseBody, Page> {

        /**
         * Claims only the Page type; returning null lets Retrofit try its other converter
         * factories for any other type.
         */
        static final Converter.Factory FACTORY = new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(
                    Type type,
                    Annotation[] annotations,
                    Retrofit retrofit
            ) {
                if (type == Page.class) {
                    return new PageAdapter();
                }

                return null;
            }
        };

        @Override
        public Page convert(ResponseBody value) throws IOException {
            // Reads the whole body into memory as a string.
            return new Page(value.string());
        }
    }

    interface PageService {
        /**
         * Retrofit URL-encodes the path value, so a question mark inside it becomes %3F.
         */
        @GET("{endpoint}")
        Call<String> get(@Path("endpoint") String path);
    }

    HttpClient httpClient;

    /**
     * Blocks until the response arrives, so it must not run on a thread that may not do network
     * I/O. Returns null when there is no body, which Retrofit reports for non-2xx responses.
     */
    public String execute(final String id, final String key) throws Exception {
        httpClient = HttpClient.getInstance();

        // The request goes through the shared singleton client.
        Call<String> call = httpClient.youtubeSearchApi.getChannelIdDetails(id, key);
        retrofit2.Response<String> response = call.execute();
        String videoId = response.body();
        if (videoId != null) {
            // Extract the quoted value following "videoId"; the body is returned unchanged if it can't be found
            int keyIndex = videoId.indexOf("\"videoId\"");
            if (keyIndex != -1) {
                // Skips the 9 characters of "videoId" with its quotes. For {"videoId": "abc123"}
                // the next quote opens abc123 and the one after closes it, giving abc123.
                keyIndex += 9;
                int openQuote = videoId.indexOf("\"", keyIndex);
                if (openQuote != -1) {
                    int start = openQuote + 1;
                    int closeQuote = videoId.indexOf("\"", start);
                    if (closeQuote != -1) {
                        videoId = videoId.substring(start, closeQuote);
                    }
                }
            }
        } else {
            return null;
        }
        return videoId;
    }

    class MyInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Undoes %3F encoding so text after it is sent as a real query string; the new request
            // carries only this URL.
            final String url = chain.request().url().toString().replace("%3F", "?");
            Request request = new Request.Builder()
                .url(url)
                .build();
            return chain.proceed(request);
        }
    }
}
