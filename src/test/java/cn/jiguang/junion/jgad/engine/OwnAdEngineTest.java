/*
 * Runs under Robolectric and checks the engines that serve the app's own ads (SplashAdEngine and
 * PreRollAdEngine) and AdBannerView, against a backend started once for the whole class. A
 * recorder proxy writes every listener and player-control call into one events list. show()
 * requests an engine into a fresh on-screen container and waits for onShow. reports() filters the
 * bodies the report server received by event and reqID. Timed behaviour is driven by tick. Report
 * checks poll with waitFor, because reports arrive asynchronously.
 */
package cn.jiguang.junion.jgad.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import backend.ReportApi;
import cn.jiguang.junion.R;
import cn.jiguang.junion.ag.PlayerControl;
import cn.jiguang.junion.jgad.AdConfigManager;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.entity.AdBottomConfig;
import cn.jiguang.junion.jgad.entity.AdPageConfig;
import cn.jiguang.junion.jgad.entity.AdState;
import cn.jiguang.junion.jgad.view.AdBannerView;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.reprotlib.body.player.PlayData;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OwnAdEngineTest {

    private final List<String> events = new ArrayList<>();
    private final AdEventListener listener = recorder(AdEventListener.class);
    /** Held here: the banner holds its player control weakly. */
    private final PlayerControl player = recorder(PlayerControl.class);
    private Activity activity;
    private FrameLayout container;

    /** Records each call's name (and an error's code) in events. */
    private <T> T recorder(Class<T> type) {
        // The handler returns null, which serves the void methods of both recorded interfaces.
        // Listener calls and player calls share one list, so their relative order is kept.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName() + (method.getName().equals("onError") ? args[2] : ""));
            return null;
        }));
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the class; each test's setUp only waits for the config fetch.
        TestSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        // The app's start fetches the ad page config.
        waitFor(() -> AdConfigManager.getInstance().getPageConfig("pre_roll") != null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Each step advances the clock by 990 ms, so tick(n) covers n × 990 ms; for example,
            // tick(4) is 3960 ms.
            ShadowLooper.idleMainLooper(990, TimeUnit.MILLISECONDS);
        }
    }

    /** Each ad gets its own container, as an adapter listens for the attach of the one it made. */
    private String show(BaseAdEngine engine) throws Exception {
        // Clearing events first makes the exact-list check below cover only this engine's
        // callbacks.
        events.clear();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        engine.setAdListener(listener);
        engine.request(container);
        waitFor(() -> events.contains("onShow"));
        // The exact list also shows that nothing else (no error, no empty result) was reported
        // between the request and the show.
        assertEquals(Arrays.asList("onSuccess", "onShow"), events);
        assertEquals(AdState.RENDER_SUCCESS, engine.getState());
        // The request id is returned so callers can match report bodies to this ad.
        return engine.getReqID();
    }

    private String text(int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the parent of ad_skip_time, the view that takes the skip tap.
     */
    private void tap() {
        ((View) container.findViewById(R.id.ad_skip_time).getParent()).performClick();
    }

    /**
     * Scans every body the backend received on /report and keeps those whose event and reqID both
     * match. Every body must carry string event and reqID fields.
     */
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
        SplashAdEngine engine = new SplashAdEngine();
        String reqID = show(engine);
        // The first child of the direct container holds the media; its own first child carries the
        // image URL as a tag.
        ViewGroup media = (ViewGroup) ((ViewGroup) container.findViewById(R.id.ad_direct_container)).getChildAt(0);
        assertEquals("http://localhost:18099/ad/img/sp_1001.png", media.getChildAt(0).getTag(R.id.jg_image_url));
        // The countdown starts at five seconds.
        assertEquals("5s", text(R.id.ad_total_time));

        // Four steps (3960 ms) bring the label from 5s down to 1s.
        tick(4);
        assertEquals("1s", text(R.id.ad_total_time));
        tick(1);
        // One more step ends the splash: onTimeOver is recorded and the engine moves to DESTROY.
        assertEquals(Arrays.asList("onSuccess", "onShow", "onTimeOver"), events);
        assertEquals(AdState.DESTROY, engine.getState());
        // Shown into a container already on screen: its coming into view went to the report server too.
        waitFor(() -> reports("ad_exposure", reqID).size() == 1);
        // The show went to the report server twice (bound, then seen) and to the ad report with its data.
        waitFor(() -> reports("ad_show", reqID).size() == 2 && reports("show", reqID).size() == 1);
        // The ad report's ext is the creative id and the request id joined by a colon.
        assertEquals("sp_1001:" + reqID, reports("show", reqID).get(0).get("ext").getAsString());

        SplashAdEngine skipped = new SplashAdEngine();
        // show() clears events and uses a new container, so the first splash's callbacks don't
        // affect this check.
        String skipID = show(skipped);
        // A tap during the countdown ends the splash with onSkip and sends a skip report for this
        // request id.
        tap();
        assertEquals(Arrays.asList("onSuccess", "onShow", "onSkip"), events);
        assertEquals(AdState.DESTROY, skipped.getState());
        waitFor(() -> reports("skip", skipID).size() == 1);
    }

    @Test
    public void preRollClosesOnlyAfterItsSkipWait() throws Exception {
        PreRollAdEngine engine = new PreRollAdEngine();
        show(engine);
        // pre_2001: video_total 6, front_skip 3.
        assertEquals("6s", text(R.id.ad_total_time));
        // The skip label starts with the three seconds left before skipping is allowed, placed in
        // front of its fixed text.
        assertEquals("3  关闭广告", text(R.id.ad_skip_time));
        // Taps at the start and after two steps (1980 ms) are ignored, and the engine stays in
        // RENDER_SUCCESS.
        tap();
        tick(2);
        tap();
        assertEquals(AdState.RENDER_SUCCESS, engine.getState());
        tick(1);
        // After the third step (2970 ms) the number is gone from the label, and the next tap
        // skips.
        assertEquals("  关闭广告", text(R.id.ad_skip_time));
        tap();
        assertEquals(Arrays.asList("onSuccess", "onShow", "onSkip"), events);
        assertEquals(AdState.DESTROY, engine.getState());

        // pre_2002: an 8 s video and no configured total; the countdown is what is left of the video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8_000, 0));
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // events still holds the first ad's calls, which include no onVideoStart, so the wait
        // below is for this second engine.
        engineWith("{position:'video_pre',idConfigs:[{mtid:'pre_2002',style:2}]}").request(container);
        waitFor(() -> events.contains("onVideoStart"));
        tick(3);
        // Three steps into the 8 s video, the countdown shows 8 − 3 = 5 seconds.
        assertEquals("5s", text(R.id.ad_total_time));
    }

    @Test
    public void aSecondAdBoundToTheSameOnScreenContainerShowsAndTheFirstLetsGo() throws Exception {
        String first = show(new SplashAdEngine());
        // One step later the first splash is still counting down when the second one takes the
        // same container.
        tick(1);
        SplashAdEngine second = new SplashAdEngine();
        second.setAdListener(listener);
        events.clear();
        // The request reuses the container the first ad is already showing in, rather than a new
        // one.
        second.request(container);
        waitFor(() -> events.contains("onShow"));
        // The first heard its container go: its exposure went to the report server, then its hiding.
        waitFor(() -> reports("ad_exposure", first).size() == 2);
    }

    @Test
    public void anAdFetchedWithoutAViewOrForAnotherIdLeavesTheEngineAbleToShow() throws Exception {
        PreRollAdEngine engine = new PreRollAdEngine();
        engine.setAdListener(listener);
        // With no container the engine only fetches, so only onSuccess is recorded.
        engine.request(null);
        waitFor(() -> events.contains("onSuccess"));
        engine.request(container);
        // This is checked with no wait, so drawing the already-fetched ad into the container
        // happens during the request call itself.
        assertEquals("6s", text(R.id.ad_total_time));
        // Again after reset, which keeps the renderer.
        engine.reset();
        engine.request(null);
        // The second fetch after reset must produce a second onSuccess, so the engine can fetch
        // again.
        waitFor(() -> Collections.frequency(events, "onSuccess") == 2);

        // The page's id is pre_2001: a result for pre_2002 is dropped, and the engine may still ask for its own.
        PreRollAdEngine other = new PreRollAdEngine();
        // This engine has no listener; the wait only lets the pre_2002 result arrive and be
        // dropped.
        other.request(container, "pre_2002");
        waitFor(() -> other.getState() != AdState.REQUEST);
        // A later plain request on the same engine must still reach onSuccess and onShow for its
        // page's own id.
        show(other);
    }

    @Test
    public void bannerOverThePlayerShowsThePreRollWhenTheVideoStartsAndHandsBackAtItsEnd() throws Exception {
        AdBannerView banner = new AdBannerView();
        // events records player calls only, because no ad listener is set in this test.
        banner.bindPlayer(player);
        View view = banner.attach(container);
        container.addView(view);
        banner.setAdCode("pre_2001");
        // Moving from PREPARED to START is what triggers the banner to show the pre-roll ad.
        banner.onStateChanged(new PlayData(), PlayerState.PREPARED, PlayerState.START);
        assertEquals(View.VISIBLE, view.getVisibility());
        waitFor(() -> view.findViewById(R.id.ad_total_time) != null);
        // Six steps (5940 ms) outlast the six-second ad: the player is paused when the ad starts
        // and resumed at its end, and the banner is hidden.
        tick(6);
        assertEquals(Arrays.asList("pause", "resume"), events);
        assertEquals(View.GONE, view.getVisibility());
    }

    /**
     * Builds a PreRollAdEngine whose page config comes from the given lenient JSON instead of the
     * fetched config, with the recording listener attached.
     */
    private BaseAdEngine engineWith(String pageJson) {
        PreRollAdEngine engine = new PreRollAdEngine();
        engine.pageConfig = new Gson().fromJson(pageJson, AdPageConfig.class);
        engine.setAdListener(listener);
        return engine;
    }

    @Test
    public void aPageWithoutAValidIdIsEmpty() {
        BaseAdEngine engine = engineWith("{position:'p',idConfigs:[{mtid:''}]}");
        // An empty mtid ends the request at once: onAdEmpty is recorded and the state becomes
        // DESTROY, without waiting on the network.
        engine.request(container);
        assertEquals(Arrays.asList("onAdEmpty"), events);
        assertEquals(AdState.DESTROY, engine.getState());
    }

    @Test
    public void aFailedRequestTriesEachBottomAndEndsWith1100() throws Exception {
        // One id with one weighted group holding two bottoms, both using alli 9.
        BaseAdEngine engine = engineWith("{position:'p',idConfigs:[{mtid:'none',conf:[{weight:1,bottomEntities:["
                + "{alli:9,appid:'a',psid:'b1'},{alli:9,appid:'a',psid:'b2'}]}]}]}");
        engine.request(container);
        String reqID = engine.getReqID();
        // The first recorded event is taken as the outcome, so the single onError1100 below is
        // checked only after every bottom has been tried.
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onError1100"), events);
        assertEquals(AdState.ERROR, engine.getState());
        // The ad API's "no ad", then no SDK for either bottom: three failed attempts reported (sent in parallel).
        waitFor(() -> reports("ad_request_result", reqID).size() == 3);
        List<String> codes = new ArrayList<>();
        for (JsonObject report : reports("ad_request_result", reqID)) {
            // The first four characters of each report's msg are its error code.
            codes.add(report.get("msg").getAsString().substring(0, 4));
        }
        // Sorting removes the order the parallel reports happened to arrive in.
        Collections.sort(codes);
        assertEquals(Arrays.asList("1001", "1099", "1099"), codes);
    }

    @Test
    public void sortBottomByWeightDrawsOneGroupFirstAndOrdersTheRestHeaviestFirst() {
        Set<Integer> drawn = new HashSet<>();
        // Each round draws again, giving every group many chances to come first across 200 rounds.
        for (int i = 0; i < 200; i++) {
            BaseAdEngine engine = engineWith("{idConfigs:[{mtid:'x',conf:[{weight:3,bottomEntities:[{psid:'w3'}]},"
                    + "{weight:1,bottomEntities:[{psid:'w1'}]},{weight:6,bottomEntities:[{psid:'w6'}]}]}]}");
            engine.sortBottomByWeight();
            List<Integer> weights = new ArrayList<>();
            for (AdBottomConfig group : engine.getAdIdConfig().getConf()) {
                weights.add(group.getWeight());
            }
            drawn.add(weights.get(0));
            // All three groups are still there after sorting: none is dropped or repeated.
            assertEquals(new HashSet<>(Arrays.asList(1, 3, 6)), new HashSet<>(weights));
            // The two groups after the drawn one are in descending weight order.
            assertTrue(weights.get(1) > weights.get(2));
        }
        // Every weight, including the lightest, came first in at least one round.
        assertEquals(new HashSet<>(Arrays.asList(1, 3, 6)), drawn);
    }
}
