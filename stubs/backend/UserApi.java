/*
 * Stands in for the app's user service (biyingniao): logins of API versions 2 and 3 by phone with a
 * password or an SMS code it issued, the logged-in user's profile by token, and password-reset SMS
 * codes. Users come from user.json; tokens and codes are issued here and kept in memory.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserApi {

    static final int OK = 200;
    static final int UNAUTHORIZED = 401;
    static final int FAILED = 400;

    /** The SMS the service sent, by phone: the last code each phone got. */
    public static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();

    /** The logged-in users, by the token their login got. */
    private static final Map<String, JsonObject> TOKENS = new ConcurrentHashMap<>();

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();

    private UserApi(JsonObject data) {
        this.data = data;
    }

    static void register(StubServer server) {
        UserApi api = new UserApi(server.data("user"));
        server.route("/byn/v2/login", request -> api.login(request, "v2-"));
        server.route("/byn/v3/login", request -> api.login(request, "v3-"));
        server.route("/byn/v3/user/info", api::userInfo);
        server.route("/byn/v2/sms/forget-password", api::forgetPasswordCode);
    }

    private StubServer.Reply login(StubServer.Request request, String tokenPrefix) {
        String phone = request.param("phone");
        JsonObject user = user(phone);
        String code = request.param("code");
        if (code != null) {
            if (user == null || !SENT_CODES.remove(phone, code)) {
                return StubServer.Reply.json(StubServer.answer(FAILED, message("wrongCode"), null));
            }
        } else if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
            return StubServer.Reply.json(StubServer.answer(FAILED, message("wrongPassword"), null));
        }
        String token = tokenPrefix + UUID.randomUUID();
        TOKENS.put(token, user);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        return StubServer.Reply.json(StubServer.answer(OK, message("login"), body));
    }

    private StubServer.Reply userInfo(StubServer.Request request) {
        String token = request.headers.get("token");
        JsonObject user = token == null ? null : TOKENS.get(token);
        if (user == null) {
            return StubServer.Reply.json(StubServer.answer(UNAUTHORIZED, message("unauthorized"), null));
        }
        return StubServer.Reply.json(StubServer.answer(OK, "", user.get("profile")));
    }

    private StubServer.Reply forgetPasswordCode(StubServer.Request request) {
        String phone = request.param("phone");
        if (user(phone) == null) {
            return StubServer.Reply.json(StubServer.answer(FAILED, message("unknownPhone"), null));
        }
        SENT_CODES.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return StubServer.Reply.json(StubServer.answer(OK, message("codeSent"), null));
    }

    private JsonObject user(String phone) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String message(String name) {
        return data.getAsJsonObject("messages").get(name).getAsString();
    }

    /** The id of the user a token issued here belongs to; null when no login issued it. */
    static String userIdForToken(String token) {
        JsonObject user = token == null ? null : TOKENS.get(token);
        return user == null ? null : user.getAsJsonObject("profile").get("id").getAsString();
    }
}
