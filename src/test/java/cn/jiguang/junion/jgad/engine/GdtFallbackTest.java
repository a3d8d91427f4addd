/*
 * Runs under Robolectric and checks the GdtNativeAdapter, GdtSplashAdapter and
 * GdtRewardVideoAdapter classes, and how PreRollAdEngine switches to the native adapter when its
 * own ad id gets no ad. Every AdEventListener call is recorded as a string in the shared events
 * list. setUp starts the backend through TestSupport.backend, waits for the pre_roll page config,
 * and gives each test a fresh on-screen FrameLayout. Each test then drives an adapter or engine,
 * advances the main looper, and compares the exact sequence of recorded events.
 */
package cn.jiguang.junion.jgad.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jiguang.junion.R;
import cn.jiguang.junion.jgad.AdConfigManager;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.gdt.GdtNativeAdapter;
import cn.jiguang.junion.gdt.GdtRewardVideoAdapter;
import cn.jiguang.junion.gdt.GdtSplashAdapter;
import cn.jiguang.junion.jgad.entity.AdPageConfig;
import cn.jiguang.junion.jgad.entity.AdBottom;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GdtFallbackTest {

    private final List<String> events = new ArrayList<>();
    /**
     * A dynamic proxy stands in for the listener. Each call appends the method name, and onError
     * also appends its third argument, so an error with code 1002 is recorded as "onError1002".
     */
    private final AdEventListener listener = (AdEventListener) Proxy.newProxyInstance(
            AdEventListener.class.getClassLoader(), new Class<?>[]{AdEventListener.class},
            (proxy, method, args) -> events.add(method.getName() + (method.getName().equals("onError") ? args[2] : "")));
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // The first test copies this fetched config, so it must exist before any test body runs.
        waitFor(() -> AdConfigManager.getInstance().getPageConfig("pre_roll") != null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private static AdBottom bottom(int alli, String psid) {
        // Gson's default lenient parsing accepts the unquoted keys and single quotes. For example,
        // bottom(3, "gdt_splash_1") gives alli 3, psid "gdt_splash_1" and the fixed appid.
        return new Gson().fromJson("{alli:" + alli + ",appid:'1110000001',psid:'" + psid + "'}", AdBottom.class);
    }

    /**
     * Each pass moves the main looper's clock forward one second and runs every task that falls
     * due, so tick(6) fires six one-second timer steps.
     */
    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void failedOwnRequestFallsBackToTheNativeAdAndItsLikeToggles() throws Exception {
        // The stand-in's pre-roll page, its own ad id one the ad server has no ad for.
        Gson gson = new Gson();
        // toJsonTree builds a separate tree, so editing it leaves the manager's cached config
        // unchanged.
        JsonObject page = gson.toJsonTree(AdConfigManager.getInstance().getPageConfig("pre_roll")).getAsJsonObject();
        // Only the first id config's mtid is replaced, so the engine's own request for this page
        // finds no ad.
        page.getAsJsonArray("idConfigs").get(0).getAsJsonObject().addProperty("mtid", "pre_sold_out");
        PreRollAdEngine engine = new PreRollAdEngine();
        // The edited copy is put straight into the engine's field before request, so the engine
        // uses it instead of the fetched config.
        engine.pageConfig = gson.fromJson(page, AdPageConfig.class);
        engine.setAdListener(listener);
        engine.request(container);
        waitFor(() -> events.contains("onShow"));
        // An exact match means the failed own request produced no onError: the listener only sees
        // the native ad succeed, start its video and show.
        assertEquals(Arrays.asList("onSuccess", "onVideoStart", "onShow"), events);
        assertTrue(engine.getThirdSdk() instanceof GdtNativeAdapter);

        // The native ad is drawn inside the ad_third_container view rather than straight into
        // container, so its views are looked up under that view.
        ViewGroup third = container.findViewById(R.id.ad_third_container);
        assertEquals("ad gdt_native_1", ((TextView) third.findViewById(R.id.cpname)).getText().toString());
        TextView likes = third.findViewById(R.id.tv_like);
        assertEquals("0", likes.getText().toString());
        // Each click on ll_like flips the count: 0 goes to 1, and a second click brings it back to
        // 0.
        third.findViewById(R.id.ll_like).performClick();
        assertEquals("1", likes.getText().toString());
        third.findViewById(R.id.ll_like).performClick();
        assertEquals("0", likes.getText().toString());
    }

    @Test
    public void splashDismissalIsTimeOverNearTheEndAndSkipBefore() {
        GdtSplashAdapter splash = new GdtSplashAdapter("1110000001");
        // load is given the activity; show is given the container.
        splash.load(listener, bottom(3, "gdt_splash_1"), new JGAdEntity(), JGAdConstants.AdName.SPLASH, activity);
        // Runs the looper tasks that load posted, so onSuccess is delivered before show is called.
        ShadowLooper.idleMainLooper();
        splash.show(null, container, listener);
        // Six one-second steps run the splash's countdown to its end, so it reports onTimeOver and
        // not onSkip.
        tick(6);
        assertEquals(Arrays.asList("onSuccess", "onShow", "onTimeOver"), events);

        events.clear();
        // A second container holds the second splash, so getChildAt(0) below is the view this
        // adapter added.
        FrameLayout other = new FrameLayout(activity);
        GdtSplashAdapter skipped = new GdtSplashAdapter("1110000001");
        skipped.load(listener, bottom(3, "gdt_splash_1"), new JGAdEntity(), JGAdConstants.AdName.SPLASH, activity);
        ShadowLooper.idleMainLooper();
        skipped.show(null, other, listener);
        tick(2);
        // After two seconds, well before the countdown ends, a click on the splash's view ends it
        // with onSkip.
        other.getChildAt(0).performClick();
        assertEquals(Arrays.asList("onSuccess", "onShow", "onSkip"), events);

        events.clear();
        GdtSplashAdapter empty = new GdtSplashAdapter("1110000001");
        // An empty psid makes the load fail with code 1002, and no onSuccess is recorded.
        empty.load(listener, bottom(3, ""), new JGAdEntity(), JGAdConstants.AdName.SPLASH, activity);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onError1002"), events);
    }

    @Test
    public void rewardVideoShowsOnlyOnce() {
        GdtRewardVideoAdapter reward = new GdtRewardVideoAdapter("1110000001");
        reward.load(listener, bottom(4, "gdt_reward_1"), new JGAdEntity(), JGAdConstants.AdName.PRE_ROLL, activity);
        ShadowLooper.idleMainLooper();
        reward.show(null, container, listener);
        // The second show call adds nothing, so onShow appears only once in the list.
        reward.show(null, container, listener);
        assertEquals(Arrays.asList("onSuccess", "onShow"), events);
    }
}
