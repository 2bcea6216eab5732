/*
 * Retrofit interface for the YouTube search endpoint, asking for live video results from one
 * channel as raw text.
 */
package com.jalretor.india.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YoutubeSearchApi {
    // https://www.googleapis.com/youtube/v3/search/?part=snippet&channelId=CHANNEL_ID&eventType=live&type=video&key=API_KEY
    @GET ("?part=snippet&eventType=live&type=video")
    Call<String> getChannelIdDetails(@Query (value = "channelId") String channelId,
            @Query (value = "key") String key);
}
