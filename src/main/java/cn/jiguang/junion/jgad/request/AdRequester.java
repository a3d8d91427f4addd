package cn.jiguang.junion.jgad.request;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.core.AppInfo;
import cn.jiguang.junion.core.HttpClient;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.dispatch.TaskExecutor;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.JGAdEntity;

/**
 * Asks the ad API for the ad of one id, off the main thread, and tells the listener on it: onSuccess
 * with the ad, or onError with a code below 1100 (the API's own code, or 1000 when it could not be
 * reached or read), so the engine goes on to its fallback ads.
 */
public class AdRequester {

    private final Gson gson = new Gson();

    public void request(final AdRequestBody body, final AdEventListener listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, String> reply = new HttpClient(ApiUrls.getAdApi()).post(gson.toJson(body), AppInfo.getAppKey(), true, null);
                JGAdEntity ad = null;
                int code = 1000;
                String message = reply.second;
                try {
                    JsonObject answer = JsonParser.parseString(reply.second).getAsJsonObject();
                    code = answer.get("code").getAsInt();
                    message = answer.get("msg").getAsString();
                    if (code == 0) {
                        ad = gson.fromJson(answer.get("data"), JGAdEntity.class);
                        code = ad == null ? 1000 : 0;
                    }
                } catch (RuntimeException e) {
                    code = 1000;
                }
                final JGAdEntity entity = ad != null ? ad : new JGAdEntity();
                if (entity.getPid() == null) {
                    entity.setPid(body.getAdID());
                }
                entity.setAlli(JGAdConstants.SOURCE_DIRECT);
                entity.setAdRequestBody(body);
                final int errCode = code;
                final String errMessage = message;
                TaskExecutor.instance.execute(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0) {
                            listener.onSuccess(entity.getAlli(), true, entity);
                        } else {
                            listener.onError(entity.getAlli(), entity, errCode, errMessage);
                        }
                    }
                });
            }
        });
    }
}
