package cn.jiguang.junion.reprotlib.body.player;

import cn.jiguang.junion.control.ControlManage;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.reprotlib.ReportManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Sends a page kind's play events to the report api ({@code <report>/play}): each one a JSON of
 * the play's data with its kind and event, posted in the background. Progress goes at most once
 * per PROGRESS_STEP_MS of play. None is sent while the control config switches "play" off.
 */
public class PlayReporter {

    private static final long PROGRESS_STEP_MS = 10_000;

    private final String kind;
    private String progressPlayId;
    private long progressSent;

    protected PlayReporter(String kind) {
        this.kind = kind;
    }

    public void reportPlay(PlayData data) {
        send("play", data, null);
    }

    public void reportPreparing(PlayData data) {
        send("preparing", data, null);
    }

    public void reportStart(PlayData data) {
        send("start", data, null);
    }

    public void reportPause(PlayData data) {
        send("pause", data, null);
    }

    public void reportResume(PlayData data) {
        send("resume", data, null);
    }

    public void reportComplete(PlayData data) {
        send("complete", data, null);
    }

    public void reportStop(PlayData data) {
        send("stop", data, null);
    }

    public void reportError(PlayData data, String msg) {
        send("error", data, msg);
    }

    public void reportStuckStart(PlayData data) {
        send("stuck_start", data, null);
    }

    public void reportStuckEnd(PlayData data) {
        send("stuck_end", data, null);
    }

    public void reportSeekStart(PlayData data) {
        send("seek_start", data, null);
    }

    public void reportSeekComplete(PlayData data) {
        send("seek_complete", data, null);
    }

    public void reportProgress(PlayData data) {
        if (data.playId != null && data.playId.equals(progressPlayId)
                && Math.abs(data.progress - progressSent) < PROGRESS_STEP_MS) return;
        progressPlayId = data.playId;
        progressSent = data.progress;
        send("progress", data, null);
    }

    private void send(String event, PlayData data, String msg) {
        if (!ControlManage.isEnabled("play")) return;
        // The data is copied now: the player keeps changing it.
        JsonObject body = new Gson().toJsonTree(data).getAsJsonObject();
        body.addProperty("kind", kind);
        body.addProperty("event", event);
        if (msg != null) {
            body.addProperty("msg", msg);
        }
        ReportManager.getInstance().send(ApiUrls.getReportApi() + "/play", body);
    }
}
