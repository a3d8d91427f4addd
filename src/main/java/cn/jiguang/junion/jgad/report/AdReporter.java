package cn.jiguang.junion.jgad.report;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.jiguang.junion.control.ControlManage;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import cn.jiguang.junion.reprotlib.ReportManager;

/**
 * An own ad's show, click, skip and close, reported to the ad report URL with the touch and size
 * figures on the entity and the report data the ad came with, while the control config enables "adopt".
 */
public class AdReporter {

    private static final AdReporter INSTANCE = new AdReporter();

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    public void reportShow(JGAdEntity entity) {
        report("show", entity, false);
    }

    public void reportClick(JGAdEntity entity, boolean fromThird) {
        report("click", entity, fromThird);
    }

    public void reportSkip(JGAdEntity entity, boolean fromThird) {
        report("skip", entity, fromThird);
    }

    public void reportClose(JGAdEntity entity, boolean fromThird) {
        report("close", entity, fromThird);
    }

    private void report(String event, JGAdEntity entity, boolean fromThird) {
        if (entity == null || !ControlManage.isEnabled("adopt")) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("event", event);
        fields.put("pid", entity.getPid());
        fields.put("alli", entity.getAlli());
        fields.put("reqID", entity.getAdRequestBody().getReqID());
        fields.put("third", fromThird);
        if (entity.getExtraData() != null && entity.getExtraData().getReport() != null) {
            fields.put("ext", entity.getExtraData().getReport().getExt());
        }
        fields.put("params", entity.getAdReportParams());
        ReportManager.getInstance().send(ApiUrls.getAdReportApi(), fields);
    }
}
