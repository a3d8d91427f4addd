/*
 * Checks ControlManage's config flow against the "control" data of the test backend. An app start
 * with nothing stored fetches the config for the app key and stores it in LocalStore, and only the
 * next start applies it, setting service names and ApiUrls from the suppliers' domains. Tests copy
 * the served config, edit it, store it with startWith and run Application.onCreate again. They
 * check service names and URLs, that a disabled config ends requests in 9002, that a report key of
 * 0 stops play reports, and that incomplete suppliers are tolerated.
 */
package cn.jiguang.junion.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;

import android.app.Application;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import backend.ReportApi;
import cn.jiguang.junion.R;
import cn.jiguang.junion.ag.PlayerEngine;
import cn.jiguang.junion.core.AppInfo;
import cn.jiguang.junion.core.LocalStore;
import cn.jiguang.junion.data.entity.CpIsFollowEntity;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.inf.RequestCallback;
import cn.jiguang.junion.repository.MediaListRepository;
import cn.jiguang.junion.ui.video.VideoActivity;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ControlManageTest {

    /**
     * The backend's control apps, keyed by app key.
     */
    private static JsonObject apps;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Up before the app starts, so the start's fetch reaches it.
        apps = TestSupport.backend().data("control").getAsJsonObject("apps");
    }

    /**
     * A deep copy, so each test can edit its config without changing apps for the other tests.
     */
    private static JsonObject served() {
        return apps.getAsJsonObject(AppInfo.getAppKey()).getAsJsonObject("config").deepCopy();
    }

    /**
     * Supplier 0 is the content supplier and 1 the ad supplier, as the assertions read them.
     */
    private static JsonObject domain(JsonObject config, int supplier) {
        return config.getAsJsonArray("suppliers").get(supplier).getAsJsonObject().getAsJsonObject("domain");
    }

    /** Waits for the app start's own fetch, then stores the config and starts the app again. */
    private static void startWith(JsonObject config) throws Exception {
        // Saves only after the start's own fetch has stored its result, so the config saved here
        // is the one stored last.
        waitFor(() -> !LocalStore.getString("").isEmpty());
        LocalStore.saveControl(config.toString());
        // A second start applies the stored config.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void appStartFetchesTheConfigAndTheNextStartAppliesIt() throws Exception {
        // The app has started with nothing stored: it fetched and stored the config, applying nothing yet.
        waitFor(() -> !LocalStore.getString("").isEmpty());
        JsonObject config = served();
        assertEquals(config, JsonParser.parseString(LocalStore.getString("")));
        // Fetched but not yet applied, so the content service is still YL.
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
    public void switchedOffConfigEndsAContentRequestIn9002WithoutSendingIt() throws Exception {
        JsonObject off = served();
        // enabled 0 switches the control off.
        off.addProperty("enabled", 0);
        startWith(off);
        List<Object> answers = new ArrayList<>();
        MediaListRepository.setFollowStatus("cp1", 0, "control-off", TestSupport.record(answers));
        waitFor(() -> answers.size() == 1);
        assertEquals("error 9002", answers.get(0));

        // Switched on again: the stand-in never heard of that follow.
        startWith(served());
        // islike 0 shows the earlier follow never reached the backend.
        MediaListRepository.getFollowStatus("cp1", "control-off", TestSupport.record(answers));
        waitFor(() -> answers.size() == 2);
        assertEquals(0, ((CpIsFollowEntity) answers.get(1)).getData().cp.get(0).islike);
    }

    @Test
    public void reportKeySetToZeroStopsItsReportsWhileAnEnabledKindIsSent() throws Exception {
        JsonObject config = served();
        // Report keys of the content supplier; 0 turns a kind off and 1 keeps it on.
        JsonObject keys = config.getAsJsonArray("suppliers").get(0).getAsJsonObject().getAsJsonObject("report");
        keys.addProperty("play", 0);
        keys.addProperty("action", 1);
        startWith(config);
        // Reports from earlier tests stay in ReportApi, so only newer related_expose reports
        // count.
        long exposed = ReportApi.received("/report").stream().filter(r -> "related_expose".equals(r.get("event").getAsString())).count();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Application app = RuntimeEnvironment.getApplication();

        VideoActivity.start(app, "v3");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PlayerEngine engine = PlayerEngine.getOrCreate((ViewGroup) activity.findViewById(R.id.player_layout), 1, "PAGE_DETAIL");
        waitFor(() -> engine.getPlayer() != null && "v3".equals(engine.getPlayer().getPlayData().videoId));
        // A new related_expose report shows reporting works; after it no play report carries this
        // playId.
        waitFor(() -> ReportApi.received("/report").stream().filter(r -> "related_expose".equals(r.get("event").getAsString())).count() > exposed);

        String playId = engine.getPlayer().getPlayData().playId;
        assertTrue(ReportApi.received("/report/play").stream().noneMatch(r -> playId.equals(r.get("playId").getAsString())));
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
        // Enabled config: the callback gets onSuccess.
        ControlManage.ensureControl(RuntimeEnvironment.getApplication(), callback);

        JsonObject off = served();
        off.addProperty("enabled", 0);
        startWith(off);
        // Disabled config: the callback gets onError with 9002 and "disabled".
        ControlManage.ensureControl(RuntimeEnvironment.getApplication(), callback);

        assertEquals(List.of("ok", "9002 disabled"), results);
    }

    @Test
    public void incompleteSupplierLeavesTheContentServiceAtYl() throws Exception {
        JsonObject config = served();
        // Without conf the content supplier is not applied, so the service stays YL.
        domain(config, 0).remove("conf");
        startWith(config);

        assertEquals("YL", ControlManage.getServiceName());
        // The ad supplier is complete, so it is applied on its own.
        assertEquals("JGAD", ControlManage.getAdServiceName());
    }

    @Test
    public void supplierWithoutReportOrDomainIsReadWithoutFailing() throws Exception {
        JsonObject config = served();
        // The ad supplier loses its report keys and a supplier with only a name is added; both
        // services are still applied.
        config.getAsJsonArray("suppliers").get(1).getAsJsonObject().remove("report");
        config.getAsJsonArray("suppliers").add(JsonParser.parseString("{\"name\": \"YL\"}"));
        startWith(config);

        assertEquals("JG", ControlManage.getServiceName());
        assertEquals("JGAD", ControlManage.getAdServiceName());
    }
}
