/*
 * Stands in for the report server: play reports (under /report/play) and ad event reports alike.
 * It keeps every report it receives, in order, with the path it came to.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportApi {

    private static final List<JsonObject> KEPT = new CopyOnWriteArrayList<>();

    static void register(StubServer server) {
        server.route("/report", request -> {
            if (request.params.isEmpty()) {
                return StubServer.Reply.json(400, StubServer.answer(400, "empty report", null));
            }
            JsonObject report = new JsonObject();
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                report.addProperty(e.getKey(), e.getValue());
            }
            report.addProperty("path", request.path);
            KEPT.add(report);
            return StubServer.Reply.json(StubServer.answer(0, "ok", null));
        });
    }

    /** The reports received at the path, oldest first. */
    public static List<JsonObject> received(String path) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject report : KEPT) {
            if (report.get("path").getAsString().equals(path)) {
                list.add(report);
            }
        }
        return list;
    }
}
