package cn.jiguang.junion.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.junion.core.AppInfo;
import cn.jiguang.junion.core.LocalStore;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.inf.RequestCallback;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ControlManageTest {

    private static JsonObject apps;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Up before the app starts, so the start's fetch reaches it.
        apps = TestSupport.backend().data("control").getAsJsonObject("apps");
    }

    private static JsonObject served() {
        return apps.getAsJsonObject(AppInfo.getAppKey()).getAsJsonObject("config").deepCopy();
    }

    private static JsonObject domain(JsonObject config, int supplier) {
        return config.getAsJsonArray("suppliers").get(supplier).getAsJsonObject().getAsJsonObject("domain");
    }

    /** Waits for the app start's own fetch, then stores the config and starts the app again. */
    private static void startWith(JsonObject config) throws Exception {
        waitFor(() -> !LocalStore.getString("").isEmpty());
        LocalStore.saveControl(config.toString());
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void appStartFetchesTheConfigAndTheNextStartAppliesIt() throws Exception {
        // The app has started with nothing stored: it fetched and stored the config, applying nothing yet.
        waitFor(() -> !LocalStore.getString("").isEmpty());
        JsonObject config = served();
        assertEquals(config, JsonParser.parseString(LocalStore.getString("")));
        assertEquals("YL", ControlManage.getServiceName());

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("JG", ControlManage.getServiceName());
        assertEquals("JGAD", ControlManage.getAdServiceName());
        JsonObject content = domain(config, 0);
        JsonObject ad = domain(config, 1);
        assertEquals(content.get("api").getAsString(), ApiUrls.getApiUrl());
        assertEquals(content.get("conf").getAsString(), ApiUrls.getConfUrl());
        assertEquals(content.get("report").getAsString(), ApiUrls.getReportApi());
        assertEquals(content.get("apidy").getAsString(), ApiUrls.getApidyApi());
        assertEquals(ad.get("ad").getAsString(), ApiUrls.getAdApi());
        assertEquals(ad.get("apidy").getAsString(), ApiUrls.getAdConfigUrl());
        assertEquals(ad.get("report").getAsString(), ApiUrls.getAdReportApi());
    }

    @Test
    public void reportKeyIsEnabledWhenSetToOneOrAbsent() throws Exception {
        startWith(served());

        assertTrue(ControlManage.isEnabled("play"));
        assertFalse(ControlManage.isEnabled("action"));
        assertTrue(ControlManage.isEnabled("adopt"));
    }

    @Test
    public void ensureControlReportsSuccessOrDisabled() throws Exception {
        List<String> results = new ArrayList<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
        startWith(served());
        ControlManage.ensureControl(RuntimeEnvironment.getApplication(), callback);

        JsonObject off = served();
        off.addProperty("enabled", 0);
        startWith(off);
        ControlManage.ensureControl(RuntimeEnvironment.getApplication(), callback);

        assertEquals(List.of("ok", "9002 disabled"), results);
    }

    @Test
    public void incompleteSupplierLeavesTheContentServiceAtYl() throws Exception {
        JsonObject config = served();
        domain(config, 0).remove("conf");
        startWith(config);

        assertEquals("YL", ControlManage.getServiceName());
        // The ad supplier is complete, so it is applied on its own.
        assertEquals("JGAD", ControlManage.getAdServiceName());
    }
}
