/*
 * Stand-in for the app's mall service (yz_domain): the agreement texts a shop shows. The mall's other routes
 * live in their own classes (CouponApi, ShopApi).
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class MallApi {

    private MallApi() {
    }

    static void register(StubServer server) {
        final JsonObject shops = server.data("mall").getAsJsonObject("shops");
        // GET /mall/agreement?i=<shop>&type=user|privacy: the shop's document as HTML in data.
        server.route("/mall/agreement", request -> {
            JsonObject shop = shops.getAsJsonObject(String.valueOf(request.param("i")));
            if (shop == null) {
                return StubServer.Reply.json(StubServer.answer(404, "店铺不存在", null));
            }
            JsonObject agreements = shop.getAsJsonObject("agreements");
            String type = String.valueOf(request.param("type"));
            if (!agreements.has(type)) {
                return StubServer.Reply.json(StubServer.answer(400, "未知的协议类型: " + type, null));
            }
            return StubServer.Reply.json(StubServer.answer(200, "ok", new JsonPrimitive(agreements.get(type).getAsString())));
        });
    }
}
