/*
 * Stand-in for the app's mall service (yz_domain): the agreement texts a shop shows. Later issues add their mall
 * routes in their own class.
 */
package backend;

import com.google.gson.JsonObject;

final class MallApi {

    private MallApi() {
    }

    static void register(StubServer server) {
        final JsonObject shops = server.data("mall").getAsJsonObject("shops");
        // GET /mall/agreement?i=<shop>&type=user|privacy: the shop's document as HTML in data.
        server.route("/mall/agreement", request -> {
            JsonObject shop = shops.getAsJsonObject(String.valueOf(request.param("i")));
            if (shop == null) {
                return StubServer.Reply.json(answer(404, "店铺不存在", null));
            }
            JsonObject agreements = shop.getAsJsonObject("agreements");
            String type = String.valueOf(request.param("type"));
            if (!agreements.has(type)) {
                return StubServer.Reply.json(answer(400, "未知的协议类型: " + type, null));
            }
            return StubServer.Reply.json(answer(200, "ok", agreements.get(type).getAsString()));
        });
    }

    static JsonObject answer(int code, String msg, String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.addProperty("data", data);
        return answer;
    }
}
