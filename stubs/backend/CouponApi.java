/*
 * Stand-in for the mall service's coupon orders (yz_domain): each user's orders from coupon.json, a page at a
 * time. The user is the one the sent token belongs to, as the user service (UserApi's /byn/v3/user/info on this
 * same server) answers it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class CouponApi {

    private CouponApi() {
    }

    static void register(StubServer server) {
        final JsonObject data = server.data("coupon");
        final int pageSize = data.get("pageSize").getAsInt();
        // GET /mall/coupon/orders?i=<shop>&page=<1-based> with header token: {page, data: [orders]}, empty past the end.
        server.route("/mall/coupon/orders", request -> {
            String userId = userId(request);
            if (userId == null) {
                return StubServer.Reply.json(MallApi.answer(401, data.getAsJsonObject("messages").get("unauthorized").getAsString(), null));
            }
            JsonArray orders = data.getAsJsonObject("orders").has(userId)
                    ? data.getAsJsonObject("orders").getAsJsonArray(userId) : new JsonArray();
            int page = Math.max(1, request.intParam("page", 1));
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(orders.size(), page * pageSize); i++) {
                slice.add(orders.get(i));
            }
            JsonObject body = new JsonObject();
            body.addProperty("page", page);
            body.add("data", slice);
            JsonObject answer = MallApi.answer(200, "ok", null);
            answer.add("data", body);
            return StubServer.Reply.json(answer);
        });
    }

    /** The id of the token's user, asked of the user service; null when it refuses the token. */
    private static String userId(StubServer.Request request) throws Exception {
        String token = request.headers.get("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + request.headers.get("host") + "/byn/v3/user/info").openConnection();
        connection.setRequestProperty("token", token);
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = JsonParser.parseString(StubServer.read(in)).getAsJsonObject();
            return answer.get("code").getAsInt() == 200 ? answer.getAsJsonObject("data").get("id").getAsString() : null;
        }
    }
}
