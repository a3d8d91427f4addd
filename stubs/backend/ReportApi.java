/*
 * Stands in for the report server: play reports (under /report/play) and ad event reports alike.
 * It keeps every report it receives, in order, with the path it came to; a GET on a path lists
 * what that path kept (only one event's with ?event=).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportApi {

    private static final List<JsonObject> KEPT = new CopyOnWriteArrayList<>();

    static void register(StubServer server) {
        server.route("/report", request -> {
            if (request.method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonObject report : received(request.path)) {
                    String event = request.param("event");
                    if (event == null || report.has("event") && event.equals(report.get("event").getAsString())) {
                        list.add(report);
                    }
                }
                return StubServer.Reply.json(list);
            }
            if (request.params.isEmpty()) {
                return StubServer.Reply.json(400, "{\"code\":400,\"msg\":\"empty report\"}");
            }
            JsonObject report = new JsonObject();
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                report.addProperty(e.getKey(), e.getValue());
            }
            report.addProperty("path", request.path);
            KEPT.add(report);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("kept", received(request.path).size());
            return StubServer.Reply.json(reply);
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
