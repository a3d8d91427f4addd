package cn.jiguang.junion.jgad;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.core.AppInfo;
import cn.jiguang.junion.core.HttpClient;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.dispatch.TaskExecutor;
import cn.jiguang.junion.jgad.entity.AdPageConfig;

/**
 * The ad page config, fetched from the ad config URL when the library starts. Each page (ad name)
 * is kept as sent, and every getPageConfig hands out a fresh copy, since engines reorder its
 * fallback groups.
 */
public class AdConfigManager {

    private static final AdConfigManager INSTANCE = new AdConfigManager();
    private final Map<String, JsonObject> pages = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    /** null until the config has arrived, or when it has no such page. */
    public AdPageConfig getPageConfig(String adName) {
        JsonObject page = pages.get(adName);
        return page == null ? null : gson.fromJson(page, AdPageConfig.class);
    }

    public void fetch() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, String> reply = new HttpClient(ApiUrls.getAdConfigUrl()).post("{}", AppInfo.getAppKey(), true, null);
                try {
                    JsonObject body = JsonParser.parseString(reply.second).getAsJsonObject();
                    if (reply.first != HttpURLConnection.HTTP_OK || body.get("code").getAsInt() != 0) {
                        Logger.e("AD_CONFIG", "ad config failed:" + reply.first + " " + reply.second);
                        return;
                    }
                    for (JsonElement page : body.getAsJsonObject("data").getAsJsonArray("pages")) {
                        pages.put(page.getAsJsonObject().get("name").getAsString(), page.getAsJsonObject());
                    }
                } catch (RuntimeException e) {
                    Logger.e("AD_CONFIG", "ad config unreadable:" + reply.second);
                }
            }
        });
    }
}
