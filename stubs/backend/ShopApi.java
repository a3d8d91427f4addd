/*
 * Stands in for the mall service's shop pages and payments (yunzhong): the home page of shop "i" (a shop of
 * mall.json), showing the member its signed URL names (app_key, uid, timestamp, sign = md5 of key, uid,
 * timestamp and the app secret) or a guest; a file to download; the page an order's payment leads to; and
 * WeChat pay parameters for an order the asking member holds. Data in shop.json.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class ShopApi {

    private final JsonObject data;
    private final JsonObject shops;

    private ShopApi(JsonObject data, JsonObject shops) {
        this.data = data;
        this.shops = shops;
    }

    static void register(StubServer server) {
        ShopApi api = new ShopApi(server.data("shop"), server.data("mall").getAsJsonObject("shops"));
        server.route("/mall/home", api::mall);
        server.route("/mall/order", api::mall);
        server.route("/mall/download/", api::download);
        server.route("/mall/pay/wx", api::orderPayByWx);
    }

    private StubServer.Reply mall(StubServer.Request request) throws Exception {
        JsonObject shop = shops.getAsJsonObject(String.valueOf(request.param("i")));
        if (shop == null) {
            return page(404, message("noMall"), message("noMall"));
        }
        String uid = request.param("uid");
        if (uid != null && !sign(uid, request.param("timestamp")).equals(request.param("sign"))) {
            return page(401, message("badSign"), message("badSign"));
        }
        if (request.path.equals("/mall/order")) {
            JsonObject order = order(request.param("order_pay_id"));
            return order == null ? page(404, message("noOrder"), message("noOrder"))
                    : page(200, "订单 " + order.get("order_pay_id").getAsString(),
                    "<p>" + order.get("goods").getAsString() + " ¥" + order.get("amount").getAsString() + " 已提交支付</p>");
        }
        StringBuilder body = new StringBuilder();
        if (uid == null) {
            body.append("<p>游客</p><button onclick=\"cps.toLogin()\">登录</button>");
        } else {
            body.append("<p>会员 ").append(uid).append("</p>");
            for (JsonElement e : data.getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("uid").getAsString().equals(uid)) {
                    body.append("<button onclick='cps.wxPayAndroid(\"{\\\"order_pay_id\\\":\\\"")
                            .append(order.get("order_pay_id").getAsString()).append("\\\"}\")'>")
                            .append(order.get("goods").getAsString()).append(" 微信支付</button>");
                }
            }
        }
        for (String name : data.getAsJsonObject("files").keySet()) {
            body.append("<p><a href=\"/mall/download/").append(name).append("\">").append(name).append("</a></p>");
        }
        return page(200, shop.get("name").getAsString(), body.toString());
    }

    private StubServer.Reply download(StubServer.Request request) {
        String name = request.path.substring("/mall/download/".length());
        JsonElement file = data.getAsJsonObject("files").get(name);
        if (file == null) {
            return page(404, message("noFile"), message("noFile"));
        }
        return new StubServer.Reply(200, "text/plain; charset=utf-8", file.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    private StubServer.Reply orderPayByWx(StubServer.Request request) throws Exception {
        JsonObject order = order(request.param("order_pay_id"));
        if (order == null || !order.get("uid").getAsString().equals(request.param("uid"))) {
            return StubServer.Reply.json(StubServer.answer(400, message("noOrder"), null));
        }
        JsonObject wx = data.getAsJsonObject("wxpay");
        JsonObject config = new JsonObject();
        config.addProperty("appId", wx.get("appId").getAsString());
        config.addProperty("partnerid", wx.get("partnerid").getAsString());
        config.addProperty("prepayId", order.get("prepay_id").getAsString());
        config.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        config.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        config.addProperty("paySign", md5("appid=" + wx.get("appId").getAsString()
                + "&noncestr=" + config.get("nonceStr").getAsString() + "&package=Sign=WXPay&partnerid="
                + wx.get("partnerid").getAsString() + "&prepayid=" + order.get("prepay_id").getAsString()
                + "&timestamp=" + config.get("timestamp").getAsString() + "&key=" + wx.get("key").getAsString()).toUpperCase());
        JsonObject pay = new JsonObject();
        pay.add("config", config);
        pay.addProperty("redirect_url", "http://" + request.headers.get("host") + "/mall/order?i="
                + request.param("i") + "&order_pay_id=" + order.get("order_pay_id").getAsString());
        return StubServer.Reply.json(StubServer.answer(200, "", pay));
    }

    private JsonObject order(String orderPayId) {
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("order_pay_id").getAsString().equals(orderPayId)) {
                return order;
            }
        }
        return null;
    }

    /** The signature the app's YzUtils.getSign computes. */
    private String sign(String uid, String timestamp) throws Exception {
        JsonObject app = data.getAsJsonObject("app");
        return md5(app.get("key").getAsString() + uid + timestamp + app.get("secret").getAsString());
    }

    private String message(String name) {
        return data.getAsJsonObject("messages").get(name).getAsString();
    }

    private static StubServer.Reply page(int status, String title, String body) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new StubServer.Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
