package cn.jiguang.junion.jgad.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import backend.ReportApi;
import cn.jiguang.junion.R;
import cn.jiguang.junion.jgad.AdConfigManager;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.entity.AdBottomConfig;
import cn.jiguang.junion.jgad.entity.AdPageConfig;
import cn.jiguang.junion.jgad.entity.AdState;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OwnAdEngineTest {

    private final List<String> events = new ArrayList<>();
    private final AdEventListener listener = (AdEventListener) Proxy.newProxyInstance(
            AdEventListener.class.getClassLoader(), new Class<?>[]{AdEventListener.class}, (proxy, method, args) -> {
                events.add(method.getName() + (method.getName().equals("onError") ? args[2] : ""));
                return null;
            });
    private FrameLayout container;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        // The app's start fetches the ad page config.
        waitFor(() -> AdConfigManager.getInstance().getPageConfig("pre_roll") != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(990, TimeUnit.MILLISECONDS);
        }
    }

    private <T extends BaseAdEngine> T show(T engine) throws Exception {
        engine.setAdListener(listener);
        engine.request(container);
        waitFor(() -> events.contains("onShow"));
        assertEquals(Arrays.asList("onSuccess", "onShow"), events);
        assertEquals(AdState.RENDER_SUCCESS, engine.getState());
        return engine;
    }

    private String text(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    private static List<JsonObject> reports(String event, String reqID) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject report : ReportApi.received("/report")) {
            if (event.equals(report.get("event").getAsString()) && reqID.equals(report.get("reqID").getAsString())) {
                kept.add(report);
            }
        }
        return kept;
    }

    @Test
    public void splashShowsItsImageCountsDownFiveSecondsAndEnds() throws Exception {
        SplashAdEngine engine = show(new SplashAdEngine());
        String reqID = engine.getReqID();
        ImageView image = (ImageView) ((FrameLayout) container).findViewById(R.id.ad_direct_container)
                .findViewWithTag("http://localhost:18099/ad/img/sp_1001.png");
        assertEquals("5s", text(R.id.ad_total_time));
        assertEquals("跳过", text(R.id.ad_skip_time));

        tick(4);
        assertEquals("1s", text(R.id.ad_total_time));
        assertEquals(2, events.size());
        tick(1);
        assertEquals(Arrays.asList("onSuccess", "onShow", "onTimeOver"), events);
        assertEquals(AdState.DESTROY, engine.getState());
        waitFor(() -> reports("show", reqID).size() == 1 && reports("ad_show", reqID).size() == 2);
        assertEquals("sp_1001:" + reqID, reports("show", reqID).get(0).get("ext").getAsString());

        // A second splash is skipped at once with a tap.
        events.clear();
        SplashAdEngine skipped = show(new SplashAdEngine());
        ((View) container.findViewById(R.id.ad_skip_time).getParent()).performClick();
        assertEquals(Arrays.asList("onSuccess", "onShow", "onSkip"), events);
        assertEquals(AdState.DESTROY, skipped.getState());
        String skipID = skipped.getAdRequestBody();
    }
}
