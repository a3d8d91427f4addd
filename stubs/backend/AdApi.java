/*
 * Stands in for the own-ad server: the ad page config (which ad ids each page position uses, with
 * their weighted third-party fallback groups) and the ad requests by id. Ad event reports go to the
 * report server (ReportApi). Data: ad.json.
 */
package backend;

import com.google.gson.JsonObject;

public class AdApi {

    static void register(final StubServer server) {
        final JsonObject data = server.data("ad");
        server.route("/ad/config", request -> {
            if (!data.get("app_key").getAsString().equals(request.headers.get("app_key"))) {
                return StubServer.Reply.json(StubServer.answer(1, "unknown app key", null));
            }
            JsonObject pages = new JsonObject();
            pages.add("pages", data.get("pages"));
            return StubServer.Reply.json(StubServer.answer(0, "ok", pages));
        });
        server.images("/ad/img/", data);
        server.route("/ad", request -> {
            String adID = request.param("adID");
            JsonObject ads = data.getAsJsonObject("ads");
            if (adID == null || !ads.has(adID)) {
                // Below 1100: the app falls back to its third-party ads.
                return StubServer.Reply.json(StubServer.answer(1001, "no ad for id " + adID, null));
            }
            JsonObject ad = ads.getAsJsonObject(adID).deepCopy();
            ad.addProperty("pid", adID);
            // The report data the app sends back with this ad's events names the request it answers.
            JsonObject report = new JsonObject();
            report.addProperty("ext", adID + ":" + request.param("reqID"));
            ad.getAsJsonObject("extraData").add("report", report);
            return StubServer.Reply.json(StubServer.answer(0, "ok", ad));
        });
    }
}
