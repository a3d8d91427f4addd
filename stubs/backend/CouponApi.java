/*
 * Stand-in for the mall service's coupon orders (yz_domain): each user's orders from coupon.json, a page at a
 * time. The user is the one the sent token belongs to, as the user service (UserApi) knows it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class CouponApi {

    private CouponApi() {
    }

    static void register(StubServer server) {
        final JsonObject data = server.data("coupon");
        final int pageSize = data.get("pageSize").getAsInt();
        // GET /mall/coupon/orders?i=<shop>&page=<1-based> with header token: {page, data: [orders]}, empty past the end.
        server.route("/mall/coupon/orders", request -> {
            String userId = UserApi.userIdForToken(request.headers.get("token"));
            if (userId == null) {
                return StubServer.Reply.json(StubServer.answer(401, data.getAsJsonObject("messages").get("unauthorized").getAsString(), null));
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
            return StubServer.Reply.json(StubServer.answer(200, "ok", body));
        });
    }
}
