/*
 * Stand-in for the library's control config server (POST /vaas/config/v1/android): for the app key
 * and package sent it answers the control config it holds in control.json (which content and ad
 * services to use, each supplier's domains and report switches); an unknown key gets 403.
 */
package backend;

import com.google.gson.JsonObject;

import backend.StubServer.Reply;

final class ControlApi {

    private ControlApi() {
    }

    static void register(StubServer server) {
        final JsonObject apps = server.data("control").getAsJsonObject("apps");
        server.route("/vaas/config/v1/android", request -> {
            String appKey = request.param("app_key");
            JsonObject app = appKey == null ? null : apps.getAsJsonObject(appKey);
            if (app == null) {
                return Reply.json(403, "{\"error\":\"unknown app_key\"}");
            }
            if (!app.get("pkg").getAsString().equals(request.param("pkg"))) {
                return Reply.json(403, "{\"error\":\"package does not match the app key\"}");
            }
            return Reply.json(app.get("config"));
        });
    }
}
