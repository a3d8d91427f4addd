/*
 * Stand-in for the library's content api (ApiUrls.getApiUrl(), default /content): media lists paged
 * by type, page and channel, a video's detail and related videos, an album's videos, likes and
 * follows per user, and a video's play address. Videos live in content.json; likes and follows are
 * kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class ContentApi {

    private final JsonObject data;
    /** user_hash + "/" + video or provider id: 1 liked / followed, 0 not. */
    private final Map<String, Integer> likes = new ConcurrentHashMap<>();
    private final Map<String, Integer> follows = new ConcurrentHashMap<>();
    private final AtomicInteger logIds = new AtomicInteger();

    private ContentApi(JsonObject data) {
        this.data = data;
    }

    static void register(StubServer server) {
        final ContentApi api = new ContentApi(server.data("content"));
        server.route("/content/media/list", request -> api.list(request));
        server.route("/content/media/detail", request -> api.detail(request));
        server.route("/content/media/related", request -> api.related(request));
        server.route("/content/media/album", request -> api.album(request));
        server.route("/content/video/like", request -> api.like(request));
        server.route("/content/video/like/status", request -> api.likeStatus(request));
        server.route("/content/cp/follow", request -> api.follow(request));
        server.route("/content/cp/follow/status", request -> api.followStatus(request));
        server.route("/content/play", request -> api.play(request));
        server.images("/content/img/", api.data);
    }

    private static StubServer.Reply ok(JsonElement data) {
        return StubServer.Reply.json(StubServer.answer(0, "ok", data));
    }

    private static StubServer.Reply error(int code, String msg) {
        return StubServer.Reply.json(code, StubServer.answer(code, msg, null));
    }

    private JsonObject video(String id) {
        for (JsonElement v : data.getAsJsonArray("videos")) {
            if (v.getAsJsonObject().get("video_id").getAsString().equals(id)) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean knownProvider(String id) {
        for (JsonElement v : data.getAsJsonArray("videos")) {
            if (v.getAsJsonObject().getAsJsonObject("provider").get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Page {@code page} (from 1) of the videos of {@code type}, only {@code channel_id}'s when given. */
    private StubServer.Reply list(StubServer.Request request) {
        int type = request.intParam("type", 0);
        int page = request.intParam("page", 1);
        String channel = request.param("channel_id");
        // No channel (or channel 0) is the whole feed.
        boolean anyChannel = channel == null || channel.isEmpty() || "null".equals(channel) || "0".equals(channel);
        int size = data.get("page_size").getAsInt();
        JsonArray matching = new JsonArray();
        for (JsonElement v : data.getAsJsonArray("videos")) {
            JsonObject o = v.getAsJsonObject();
            if (o.get("type").getAsInt() == type && (anyChannel || o.get("channel_id").getAsString().equals(channel))) {
                matching.add(o);
            }
        }
        return ok(page(matching, page, size));
    }

    /** Page {@code page} (from 1) of {@code size} items. */
    private static JsonArray page(JsonArray items, int page, int size) {
        JsonArray pageItems = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(page * size, items.size()); i++) {
            pageItems.add(items.get(i));
        }
        return pageItems;
    }

    private StubServer.Reply detail(StubServer.Request request) {
        JsonObject v = video(request.param("video_id"));
        if (v == null) {
            return error(404, "no such video: " + request.param("video_id"));
        }
        JsonObject answer = v.deepCopy();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        return StubServer.Reply.json(answer);
    }

    /** The other videos of the same channel, one page at most. */
    private StubServer.Reply related(StubServer.Request request) {
        JsonObject v = video(request.param("video_id"));
        if (v == null) {
            return error(404, "no such video: " + request.param("video_id"));
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            if (o != v && o.get("channel_id").equals(v.get("channel_id")) && items.size() < data.get("page_size").getAsInt()) {
                items.add(o);
            }
        }
        return ok(items);
    }

    /** Page {@code page} (from 1) of the videos whose album_info names {@code album_id}. */
    private StubServer.Reply album(StubServer.Request request) {
        String id = request.param("album_id");
        int page = request.intParam("page", 1);
        JsonArray matching = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject album = e.getAsJsonObject().getAsJsonObject("album_info");
            if (album != null && album.get("album_id").getAsString().equals(id)) {
                matching.add(e);
            }
        }
        if (matching.isEmpty()) {
            return error(404, "no such album: " + id);
        }
        return ok(page(matching, page, data.get("page_size").getAsInt()));
    }

    private StubServer.Reply like(StubServer.Request request) {
        String id = request.param("video_id");
        if (video(id) == null) {
            return error(404, "no such video: " + id);
        }
        likes.put(request.param("user_hash") + "/" + id, request.intParam("islike", 0) == 1 ? 1 : 0);
        return ok(null);
    }

    private StubServer.Reply likeStatus(StubServer.Request request) {
        String id = request.param("video_id");
        if (video(id) == null) {
            return error(404, "no such video: " + id);
        }
        return ok(status("video", id, likes.getOrDefault(request.param("user_hash") + "/" + id, 0)));
    }

    /** cancel 1 ends following the provider, 0 starts it. */
    private StubServer.Reply follow(StubServer.Request request) {
        String id = request.param("cp_id");
        if (!knownProvider(id)) {
            return error(404, "no such provider: " + id);
        }
        follows.put(request.param("user_hash") + "/" + id, request.intParam("cancel", 0) == 1 ? 0 : 1);
        return ok(null);
    }

    private StubServer.Reply followStatus(StubServer.Request request) {
        String id = request.param("cp_id");
        if (!knownProvider(id)) {
            return error(404, "no such provider: " + id);
        }
        return ok(status("cp", id, follows.getOrDefault(request.param("user_hash") + "/" + id, 0)));
    }

    private static JsonObject status(String list, String id, int islike) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("islike", islike);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject answer = new JsonObject();
        answer.add(list, items);
        return answer;
    }

    /** Where the video plays from: addresses on this server, a fresh log id each time. */
    private StubServer.Reply play(StubServer.Request request) {
        String id = request.param("video_id");
        if (video(id) == null) {
            return error(404, "no such video: " + id);
        }
        String uri = "http://localhost:" + StubServer.PORT + "/content/media/" + id + ".mp4";
        JsonObject play = new JsonObject();
        play.addProperty("uri", uri);
        play.addProperty("real_uri", uri + "?origin=1");
        play.addProperty("cdn_ip", "127.0.0.1");
        play.addProperty("logid", "log-" + logIds.incrementAndGet());
        play.addProperty("host", "localhost");
        return ok(play);
    }
}
