/*
 * Drives PlayerEngine against Robolectric's shadow MediaPlayer and a local test backend. Each
 * media player created is captured in media, every source reports 60 seconds, and a proxy logs
 * each OnPlayerCallBack method name to calls. The host layout holds an anchor view where the
 * engine places the player. Tests build a MediaInfo from JSON, play it and wait for START. They
 * then drive pause, resume, completion, errors, full screen, preload and seeking, checking engine
 * state, control icons and views, callbacks, and the play reports the backend receives.
 */
package cn.jiguang.junion.ag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.ReportApi;
import cn.jiguang.junion.R;
import cn.jiguang.junion.ah.SeekTrackingEvent;
import cn.jiguang.junion.common.event.EventBus;
import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.player.utils.PlayerJsonStore;
import cn.jiguang.junion.player.ylplayer.JGPlayerView;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.junion.player.ylplayer.ui.FeedPlayerUi;
import cn.jiguang.junion.player.ylplayer.ui.LittlePlayerUi;
import cn.jiguang.junion.player.ylplayer.ui.UGCSeekBar;
import support.TestSupport;

/**
 * The player engine with its feed controls (PlayerEngine, FeedPlayerUi, PreloadCache) and the short-video controls
 * (LittlePlayerUi, UGCSeekBar).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerEngineTest {

    /**
     * Prefix of the play URIs the test backend serves; video id "v1" plays from BASE + "v1.mp4".
     */
    private static final String BASE = "http://localhost:18099/content/media/";
    /**
     * Shadows in creation order; media.get(0) is the first player the engine made.
     */
    private final List<ShadowMediaPlayer> media = new ArrayList<>();
    /** OnPlayerCallBack calls in order. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Id of the cover view passed as the anchor to play.
     */
    private final int anchor = View.generateViewId();
    private Activity activity;
    private FrameLayout host;

    /**
     * Event bus subscriber that records each SeekTrackingEvent's tracking flag in the order it
     * arrives.
     */
    public static class Seeks {
        public final List<Boolean> seen = new ArrayList<>();

        public void onEvent(SeekTrackingEvent event) {
            seen.add(event.tracking);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSupport.backend();
        // Every source reports a duration of 60,000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media.add(shadow));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FrameLayout(activity);
        View cover = new View(activity);
        cover.setId(anchor);
        // The cover is 320 by 180 inside host; the engine places its player at this anchor.
        host.addView(cover, 320, 180);
        activity.setContentView(host);
    }

    /**
     * capacity is the size of the engine's player pool. Looping is off so a video can reach
     * COMPLETE.
     */
    private PlayerEngine engine(int capacity, String page) {
        PlayerEngine engine = new PlayerEngine(host, "test", capacity, page).setLooping(false);
        engine.setCallBack((OnPlayerCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnPlayerCallBack.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        return engine;
    }

    /**
     * The play data is fetched in the background, so START is reached asynchronously and has to be
     * waited for.
     */
    private PlayerEngine play(PlayerEngine engine, MediaInfo info) throws Exception {
        engine.play(info, host, anchor);
        TestSupport.waitFor(() -> engine.getState() == PlayerState.START);
        return engine;
    }

    /**
     * Carries only id and title; play is filled in later by the engine's fetch, which the stop
     * test waits on.
     */
    private static MediaInfo info(String id) {
        return new Gson().fromJson("{\"video_id\":\"" + id + "\",\"title\":\"T" + id + "\"}", MediaInfo.class);
    }

    /**
     * Compares icons by the resource their drawable was created from.
     */
    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Distinct event names of the play reports carrying this playId.
     */
    private static Set<String> reported(String playId) {
        Set<String> events = new HashSet<>();
        for (JsonObject report : ReportApi.received("/report/play")) {
            if (playId.equals(report.get("playId").getAsString())) events.add(report.get("event").getAsString());
        }
        return events;
    }

    @Test
    public void playFetchesThePlayAndFeedPlayerUiFollowsPauseResumeCompleteAndError() throws Exception {
        PlayerEngine engine = engine(1, "PAGE_DETAIL").setController(new FeedPlayerUi());
        MediaInfo info = info("v1");
        play(engine, info);
        assertEquals(BASE + "v1.mp4", media.get(0).getSourceUri().toString());
        View playIcon = host.findViewById(R.id.play_icon);
        assertEquals(R.drawable.jg_mp_ic_center_pause, icon(playIcon));

        engine.pause();
        assertEquals(R.drawable.jg_mp_ic_center_play, icon(playIcon));
        engine.resume();
        assertEquals(PlayerState.RESUME, engine.getState());
        assertEquals(R.drawable.jg_mp_ic_center_pause, icon(playIcon));

        // Idling 61 seconds passes the 60-second duration, so the shadow player completes. The
        // total time of 60,000 ms shows as "01:00".
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(PlayerState.COMPLETE, engine.getState());
        assertEquals(View.VISIBLE, host.findViewById(R.id.container_done).getVisibility());
        assertEquals("01:00", ((TextView) host.findViewById(R.id.total_time)).getText().toString());

        // An error after completion swaps the done panel for the error panel and shows a toast.
        // calls then holds exactly these five callbacks, in this order.
        media.get(0).invokeErrorListener(1, 0);
        assertEquals(View.GONE, host.findViewById(R.id.container_done).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.container_error).getVisibility());
        assertEquals("播放失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onStart", "onPause", "onResume", "onComplete", "onError"), calls);
        String playId = engine.getPlayer().getPlayData().playId;
        // Reports reach the backend asynchronously, so this waits until all five events are seen.
        TestSupport.waitFor(() -> reported(playId).containsAll(Arrays.asList("play", "start", "pause", "resume", "complete")));
    }

    @Test
    public void errorMinus10000ReplaysOnceFromTheRealUriAndTheSecondGoesToTheCallbacks() throws Exception {
        PlayerEngine engine = play(engine(1, "PAGE_DETAIL"), info("v2"));
        // The first -10000 error replays on the same shadow player from the URI with "?origin=1".
        // It gives a second onStart and no onError; a second -10000 error goes to onError.
        media.get(0).invokeErrorListener(-10000, 0);
        TestSupport.waitFor(() -> engine.getState() == PlayerState.START);
        assertEquals(BASE + "v2.mp4?origin=1", media.get(0).getSourceUri().toString());
        assertEquals(Arrays.asList("onStart", "onStart"), calls);

        media.get(0).invokeErrorListener(-10000, 0);
        assertEquals(Arrays.asList("onStart", "onStart", "onError"), calls);
    }

    @Test
    public void expandEntersFullScreenAndBackLeavesIt() throws Exception {
        PlayerEngine engine = play(engine(1, "PAGE_DETAIL").setController(new FeedPlayerUi()), info("v3"));
        JGPlayerView player = engine.getPlayer();
        View expand = activity.findViewById(R.id.btn_expand);
        // Moves the player and its controller into jg_full_container, requests landscape and
        // switches the icon to shrink; back undoes each of these.
        expand.performClick();
        View full = activity.findViewById(R.id.jg_full_container);
        assertSame(full, player.getParent());
        assertSame(full, activity.findViewById(R.id.pgc_controller).getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(R.drawable.jg_mp_ic_shrink, icon(expand));

        activity.findViewById(R.id.ic_back).performClick();
        assertSame(host, player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.drawable.jg_mp_ic_expand, icon(expand));
    }

    @Test
    public void aPlayAnswerAfterStopLeavesThePooledPlayerUntouched() throws Exception {
        PlayerEngine engine = engine(1, "PAGE_DETAIL");
        MediaInfo info = info("v6");
        // Stops before the play answer arrives. Once info.play is set, no media player was created
        // and the pooled player is still RESET.
        engine.play(info, host, anchor);
        engine.stop();
        TestSupport.waitFor(() -> info.play != null);
        assertTrue(media.isEmpty());
        assertEquals(PlayerState.RESET, engine.idlePlayers.getFirst().getState());
    }

    @Test
    public void preloadPreparesAnIdlePlayerThatPlayThenTakes() throws Exception {
        // Capacity 2 lets preload take a second player; players in use are keyed by video id, and
        // the idle pool is left empty.
        PlayerEngine engine = play(engine(2, "PAGE_DETAIL"), info("v4"));
        JGPlayerView first = engine.getPlayer();
        MediaInfo next = info("v5");
        engine.preload(next);
        TestSupport.waitFor(() -> engine.usingPlayers.containsKey("v5")
                && engine.usingPlayers.get("v5").getState() == PlayerState.PREPARED);
        JGPlayerView preloaded = engine.usingPlayers.get("v5");
        assertNotSame(first, preloaded);
        assertTrue(engine.idlePlayers.isEmpty());

        // Playing the preloaded item reuses its prepared player and starts it without waiting. The
        // first player is stopped and returned to idlePlayers.
        engine.play(next, host, anchor);
        assertSame(preloaded, engine.getPlayer());
        assertEquals(PlayerState.START, preloaded.getState());
        assertEquals(PlayerState.STOP, first.getState());
        assertEquals(Arrays.asList(first), engine.idlePlayers);
    }

    @Test
    public void preloadCacheRefreshKeepsTheFirstListedItemAndItsPlay() throws Exception {
        // A singleton. refresh keeps the first item the backend lists, "v7", and also stores its
        // JSON in PlayerJsonStore's preferences.
        PlayerEngine.PreloadCache cache = PlayerEngine.PreloadCache.getInstance();
        cache.refresh();
        TestSupport.waitFor(() -> cache.isCached("v7"));
        assertEquals(BASE + "v7.mp4", cache.getCachedInfo().play.getUri());
        String json = activity.getSharedPreferences(PlayerJsonStore.PREFS, Context.MODE_PRIVATE).getString(PlayerJsonStore.KEY, "");
        assertEquals(BASE + "v7.mp4", new Gson().fromJson(json, MediaInfo.class).play.getUri());
    }

    @Test
    public void littlePlayerUiShowsTheIconWhilePausedAndADragSeeksBetweenTrackingEvents() throws Exception {
        PlayerEngine engine = play(engine(1, "PAGE_LITTLE").setController(new LittlePlayerUi()), info("v8"));
        View playIcon = host.findViewById(R.id.play_icon);
        engine.pause();
        // Idling lets the pause update run; after resume, two seconds pass before the icon is
        // checked as hidden.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, playIcon.getVisibility());
        engine.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, playIcon.getVisibility());

        UGCSeekBar bar = host.findViewById(R.id.little_video_progress);
        SeekBar seek = bar.findViewById(R.id.little_seek_bar);
        assertEquals(View.VISIBLE, seek.getVisibility());
        Seeks seeks = new Seeks();
        EventBus.getInstance().register(seeks);
        // Starting a drag posts tracking true and stopping posts false. The 45,000 ms progress
        // reaches the player after the looper idles.
        bar.onStartTrackingTouch(seek);
        assertEquals(Arrays.asList(true), seeks.seen);
        seek.setProgress(45_000);
        bar.onStopTrackingTouch(seek);
        EventBus.getInstance().unregister(seeks);
        assertEquals(Arrays.asList(true, false), seeks.seen);
        ShadowLooper.idleMainLooper();
        assertEquals(45_000, media.get(0).getCurrentPositionRaw());

        // The next video, as long as this one, shows the bar too.
        play(engine, info("v9"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // The bar hides its seek bar at a max of 30,000 and shows it at 30,001.
        bar.setMax(30_000);
        assertEquals(View.GONE, seek.getVisibility());
        bar.setMax(30_001);
        assertEquals(View.VISIBLE, seek.getVisibility());
    }
}
