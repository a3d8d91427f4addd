package cn.jiguang.junion.reprotlib;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jiguang.junion.control.ControlManage;
import cn.jiguang.junion.core.AppInfo;
import cn.jiguang.junion.core.HttpClient;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.dispatch.TaskExecutor;

/**
 * Sends the ad engine's events to the report URL, one JSON report each, off the main thread. Every
 * report names the ad id (pid), the page position and the slot index on it, the request id, the
 * source (alli) and, where it has one, a status (0 success, 1 failure) with a message. The video
 * page's related-video exposures and user actions go to the same URL. Each kind is sent only while
 * the control config enables it: the ad events under "adopt", the user actions under "action".
 */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();
    private final Gson gson = new Gson();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void reportRequest(String pid, int alli, String position, int index, String reqID) {
        report("ad_request", pid, position, index, reqID, alli, null, null);
    }

    public void reportRequestResult(String pid, int alli, String position, int index, String reqID, int status, String msg) {
        report("ad_request_result", pid, position, index, reqID, alli, status, msg);
    }

    public void reportRender(String pid, String position, int index, String reqID, int alli, int status, String msg) {
        report("ad_render", pid, position, index, reqID, alli, status, msg);
    }

    public void reportShow(String pid, String position, int index, String reqID, int alli) {
        reportShow(pid, position, index, reqID, alli, 0, "");
    }

    public void reportShow(String pid, String position, int index, String reqID, int alli, int status, String msg) {
        report("ad_show", pid, position, index, reqID, alli, status, msg);
    }

    public void reportClick(String pid, String position, int index, String reqID, int alli) {
        report("ad_click", pid, position, index, reqID, alli, null, null);
    }

    public void reportVideo(String pid, String position, int index, String reqID, int alli, int status, String msg) {
        report("ad_video", pid, position, index, reqID, alli, status, msg);
    }

    /** status 0: the ad came into view, 1: it left it. */
    public void reportExposure(String pid, String position, int index, String reqID, int status) {
        report("ad_exposure", pid, position, index, reqID, null, status, null);
    }

    /** A related video came into view on the video page, at its list position. */
    public void reportRelatedExpose(MediaInfo info, int position) {
        if (!ControlManage.isEnabled("action")) return;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("event", "related_expose");
        fields.put("video_id", info.getVideo_id());
        fields.put("index", position);
        fields.put("referpage", info.getReferpage());
        send(ApiUrls.getReportApi(), fields);
    }

    /** A user action (a UserEvent) on the page it came from, on an object (e.g. an album) of a video. */
    public void reportEvent(String event, String referpage, String objectId, String videoId) {
        if (!ControlManage.isEnabled("action")) return;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("event", event);
        fields.put("referpage", referpage);
        fields.put("object_id", objectId);
        fields.put("video_id", videoId);
        send(ApiUrls.getReportApi(), fields);
    }

    private void report(String event, String pid, String position, int index, String reqID, Integer alli, Integer status, String msg) {
        if (!ControlManage.isEnabled("adopt")) return;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("event", event);
        fields.put("pid", pid);
        fields.put("position", position);
        fields.put("index", index);
        fields.put("reqID", reqID);
        fields.put("alli", alli);
        fields.put("status", status);
        fields.put("msg", msg);
        send(ApiUrls.getReportApi(), fields);
    }

    /** Posts the fields (a map or a JSON object) as JSON to url in the background; a report that fails is dropped. */
    public void send(final String url, Object fields) {
        final String body = gson.toJson(fields);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new HttpClient(url).post(body, AppInfo.getAppKey(), true, null);
            }
        });
    }
}
