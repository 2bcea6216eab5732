/*
 * Stand-in for the YouTube Data API search server, which can't be had here. It answers
 * GET /youtube/v3/search/?channelId=... from a JSON file that maps each channel id to the id of
 * its live video, in the shape that PageFetcher parses: {"items":[{"id":{"videoId":"..."}}]};
 * a channel with no live video gets no items.
 * Run: java stubs.youtube.SearchServer PORT stubs/live_videos.json, then point the app at it with
 * -Dyoutube.search.url=http://127.0.0.1:PORT/youtube/v3/search/
 */
package stubs.youtube;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SearchServer {

    public static HttpServer start(int port, String liveVideosFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/youtube/v3/search", exchange -> {
            JsonObject liveVideos;
            try (Reader reader = new FileReader(liveVideosFile)) {
                liveVideos = new Gson().fromJson(reader, JsonObject.class);
            }
            JsonArray items = new JsonArray();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].equals("channelId") && keyValue.length == 2) {
                    String channelId = URLDecoder.decode(keyValue[1], "UTF-8");
                    if (liveVideos.has(channelId)) {
                        JsonObject id = new JsonObject();
                        id.addProperty("kind", "youtube#video");
                        id.addProperty("videoId", liveVideos.get(channelId).getAsString());
                        JsonObject item = new JsonObject();
                        item.add("id", id);
                        items.add(item);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("items", items);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Search stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/search/");
    }
}
