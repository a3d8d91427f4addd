/*
 * Keeps a small pool of JGPlayerView instances inside one container ViewGroup, so a list page can
 * switch between videos while holding only a few native players. A player sits in one of three
 * places: the current playerView, the usingPlayers map of preloaded players keyed by video id in
 * insertion order, or the idlePlayers list. preload() and play() take an idle player first and
 * otherwise evict the oldest preloaded one, while stop() returns the current player to the front
 * of the idle list. Players stay in the container and are translated on screen to follow an anchor
 * view inside the list item, and they are realigned on every scroll change. play() installs
 * playback and state listeners that feed a reporter, the global JGPlayerConfig callback and an
 * optional per-engine callback, and setPlayStage switches the item between its cover and the
 * video. The nested PreloadCache fetches one item and its play data ahead of time, so
 * preparePlayer can start that item without waiting for a play request.
 */
package cn.jiguang.junion.ag;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;

import cn.jiguang.junion.R;
import cn.jiguang.junion.media.MediaApi;
import cn.jiguang.junion.ae.PlayRepository;
import cn.jiguang.junion.af.UrlResolver;
import cn.jiguang.junion.af.VideoCacheStore;
import cn.jiguang.junion.image.ImageLoader;
import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.common.util.FSDevice;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.MediaList;
import cn.jiguang.junion.data.entity.Play;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.player.utils.PlayerJsonStore;
import cn.jiguang.junion.player.ylplayer.JGPlayerConfig;
import cn.jiguang.junion.player.ylplayer.JGPlayerView;
import cn.jiguang.junion.player.ylplayer.PlayCallback;
import cn.jiguang.junion.player.ylplayer.PlayerCallbackAdapter;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.player.ylplayer.PlayerStateListener;
import cn.jiguang.junion.player.ylplayer.PlayerStyle;
import cn.jiguang.junion.player.ylplayer.callback.OnPlayerCallBack;
import cn.jiguang.junion.player.ylplayer.ui.PlayerController;
import cn.jiguang.junion.reprotlib.body.player.PgcReporter;
import cn.jiguang.junion.reprotlib.body.player.PlayReporter;
import cn.jiguang.junion.reprotlib.body.player.UgcReporter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * 封装能够流畅在list中切换的播放器，做到待机内存小
 */
public class PlayerEngine implements ViewTreeObserver.OnScrollChangedListener, PlayerControl {

    /**
     * Log tag for the engine's debug output. PreloadCache logs under its own "PLAYER_PRE" tag
     * instead.
     */
    private final String TAG = "PLAYER";
    //当前可以控制的播放器
    protected JGPlayerView playerView;
    /**
     * View inside the host item that the current player is sized to and positioned over. It is
     * made invisible once video renders (stage 2) and visible again at stages 0 and 1. stop() and
     * release() leave it set.
     */
    protected View anchorView;
    /**
     * Item view passed to play(). The anchor is looked up inside it, and the controller is
     * attached to it when it is a ViewGroup. stop() and release() reset it to null.
     */
    protected View hostView;

    /**
     * PgcReporter for any pageType other than "PAGE_LITTLE", otherwise UgcReporter. One reporter
     * is shared by every player in the pool.
     */
    protected PlayReporter reporter;
    /**
     * Item currently shown by playerView. isCurrent and the *IfCurrent methods compare it by
     * identity. The asynchronous play-data callbacks compare its video id so they can drop results
     * for an item the user has left.
     */
    protected MediaInfo mediaInfo;
    //播放器控制器(自定义覆盖)
    protected PlayerController controller;

    //默认池的大小 3
    protected int capacity = 3;
    //正在使用中的播放器
    protected LinkedHashMap<String, JGPlayerView> usingPlayers = new LinkedHashMap<>();
    //待机中的播放器
    protected LinkedList<JGPlayerView> idlePlayers = new LinkedList<>();
    /**
     * Passed as the first argument to every global and per-engine callback. It also selects the
     * reporter and player style in initPlayers.
     */
    protected String pageType = "PAGE_LITTLE";
    /**
     * Applied to each player when its data source is set. Changing it later affects only players
     * prepared afterwards; applyLooping changes the current player directly.
     */
    protected boolean looping = true;
    /**
     * While true, alignTo returns at once, so scrolling the list does not move the full-screen
     * player.
     */
    protected boolean fullScreen = false;
    /**
     * Read only by the three-argument constructor, where true forces a pool of one player.
     */
    protected boolean pgcMode = false;
    /**
     * Corner radius in dp, converted to px for each player in initPlayers.
     */
    protected int cornerRadius = 0;
    /**
     * Parent of every pooled player. enterFullScreen moves the current player out of it, and
     * exitFullScreen puts it back.
     */
    protected ViewGroup container;
    /**
     * Screen Y of a player's untranslated top edge, measured once after layout. alignTo subtracts
     * it from the anchor's screen Y to get the translation that lines the two up.
     */
    protected int screenOffsetY;
    /**
     * Players that were not yet initialized when the delayed hide in initPlayers ran. play() hides
     * them later, once they report initialized.
     */
    protected ArrayList<JGPlayerView> pendingPlayers = new ArrayList<>();
    /**
     * Per-engine callback. Each event is sent to it after the global JGPlayerConfig callback.
     */
    protected OnPlayerCallBack playerCallBack;
    /**
     * Set as each player's view tag, so getOrCreate can find an existing engine with
     * findViewWithTag.
     */
    protected String viewTag;
    /**
     * When true, a play-data result that arrives late only prepares the player instead of starting
     * it. pause() and pauseIfCurrent() set it; play(), resume() and resumeIfCurrent() clear it.
     */
    private boolean prepareOnly = false;
    /**
     * While true, resume() returns without doing anything. It is set by suspend() and cleared by
     * unsuspend().
     */
    boolean suspended = false;
    /**
     * Last value passed to setPlayStage: 0 removed, 1 preparing behind the cover, 2 video visible.
     */
    protected int playStage = 0;
    /**
     * Static, so the mobile-network toast appears at most once per process, across all engines.
     */
    protected static boolean mobileWarned = false;
    /**
     * Result of the class check below. When it is false, play() still goes ahead but first shows a
     * warning toast.
     */
    protected static boolean ijkAvailable = true;

    static {
        // Loads the IjkMediaPlayer class by name. Any Throwable, including linkage errors, marks
        // it unavailable instead of failing class initialization.
        try {
            Class.forName("tv.danmaku.ijk.media.player.IjkMediaPlayer");
            ijkAvailable = true;
        } catch (Throwable e) {
            ijkAvailable = false;
            e.printStackTrace();
        }
    }

    /**
     * Leaves container null and both pools empty. With empty pools, play() logs a failure and
     * returns without playing anything.
     */
    protected PlayerEngine() {

    }

    public PlayerEngine(ViewGroup container, String viewTag,
                        int capacity,
                        String pageType,
                        int cornerRadius) {
        // Every pooled player is added to the container, so a null container is rejected before
        // any state is set.
        if(container == null){
            throw new RuntimeException("player must have a container");
        }
        this.viewTag = viewTag;
        this.capacity = capacity;
        this.pageType = pageType;
        // Must run after viewTag, capacity and pageType are assigned, because initPlayers reads
        // all three.
        initPlayers(container, cornerRadius);
    }


    public PlayerEngine(ViewGroup container, String viewTag, boolean pgcMode) {
        if(container == null){
            throw new RuntimeException("player must have a container");
        }
        this.viewTag = viewTag;
        this.pgcMode = pgcMode;
        // Capacity is 1 under low memory or in pgcMode, and 2 otherwise. pageType keeps its
        // "PAGE_LITTLE" default in this constructor, so these engines use UgcReporter and
        // STYLE_UGC.
        if (isLowMemory() || pgcMode) {
            this.capacity = 1;
        } else {
            this.capacity = 2;
        }
        initPlayers(container, 0);
    }

    /**
     * Uses the fixed tag "engine_player" for the lookup.
     */
    public static PlayerEngine getOrCreate(ViewGroup container, boolean pgcMode) {
        return getOrCreate(container, "engine_player", pgcMode);
    }

    public static PlayerEngine getOrCreate(ViewGroup container,
                                           int capacity,
                                           String pageType) {
        // The engine is stored on each of its players under R.id.jg_engine_player. A second call
        // for the same container returns that engine instead of adding another set of players.
        JGPlayerView exist = container.findViewWithTag("engine_player");
        if (exist == null){
            return new PlayerEngine(container, "engine_player", capacity, pageType);
        }
        else {
            return (PlayerEngine) exist.getTag(R.id.jg_engine_player);
        }
    }

    public static PlayerEngine getOrCreate(ViewGroup container, String viewTag, boolean pgcMode) {
        // The lookup is by viewTag, so one container can host separate engines that use different
        // tags.
        JGPlayerView exist = container.findViewWithTag(viewTag);
        if (exist == null){
            return new PlayerEngine(container, viewTag, pgcMode);
        }
        else {
            return (PlayerEngine) exist.getTag(R.id.jg_engine_player);
        }
    }

    public void setCallBack(OnPlayerCallBack callBack) {
        this.playerCallBack = callBack;
    }

    /**
     * Returns true when there is no context or no ActivityManager. Otherwise it returns true only
     * if the system reports low memory and available memory is below 350 MiB (367,001,600 bytes).
     * For example, lowMemory with 500 MB available gives false.
     */
    public static boolean isLowMemory() {
        Context context = AppContext.getContext();
        if (context == null) return true;
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            return memoryInfo.lowMemory && memoryInfo.availMem < (1024 * 1024 * 350L);
        }
        return true;
    }

    public PlayerEngine(ViewGroup container, String viewTag,
                        int capacity,
                        String pageType) {
        // Same as the five-argument constructor with a corner radius of 0.
        this(container, viewTag, capacity, pageType, 0);
    }

    /**
     * Builder-style setter that returns the engine, so calls can be chained.
     */
    public PlayerEngine setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public void applyLooping(boolean looping){
        if(playerView != null){
            playerView.setLooping(looping);
        }
    }

    /**
     * Creates capacity players, all stacked in the container at full width and wrap-content
     * height, and all starting in idlePlayers. Each carries the tag and a back-reference to this
     * engine.
     */
    private void initPlayers(ViewGroup container, int cornerRadius) {
        this.container = container;
        this.cornerRadius = cornerRadius;
        // The reporter is picked from pageType. The loop below picks again using the same test.
        if (!"PAGE_LITTLE".equals(pageType)) reporter = new PgcReporter();
        else reporter = new UgcReporter();
        for (int i = 0; i < capacity; i++) {
            final JGPlayerView player =
                    new JGPlayerView(container.getContext());
            player.setRadius(DensityUtil.dp2px(container.getContext(), cornerRadius));
            player.setTag(this.viewTag);
            player.setTag(R.id.jg_engine_player, this);

            // Player style follows the same pageType test as the reporter.
            if (!"PAGE_LITTLE".equals(pageType)) {
                reporter = new PgcReporter();
                player.setStyle(PlayerStyle.STYLE_PGC);
            } else {
                reporter = new UgcReporter();
                player.setStyle(PlayerStyle.STYLE_UGC);
            }
            container.addView(player,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Because play() and startPreload take players with removeLast, the last player
            // created is handed out first.
            idlePlayers.addLast(player);
            // Posted so it runs after layout, when getLocationOnScreen is valid. Subtracting the
            // current translation gives the untranslated top: a screen Y of 900 with a translation
            // of 700 gives an offset of 200.
            player.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    player.getLocationOnScreen(location);
                    screenOffsetY = (int) (location[1] - player.getTranslationY());
                }
            });
            // After 888 ms, hides every player that has not become current, so the stacked players
            // do not show over the list. Players not yet initialized are queued in pendingPlayers
            // instead.
            player.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != playerView) {
                        if (player.isInitialized()) {
                            player.hidePlayer();
                            player.hideVideo();
                        } else {
                            pendingPlayers.add(player);
                        }
                    }
                }
            }, 888);
        }
    }

    //使用播放器开始预缓冲
    public void preload(final MediaInfo info) {
        // Repeated preloads of the same item do nothing until a failed request or stop() clears
        // the flag.
        if (info.isPreLoading) return;
        info.isPreLoading = true;

        // Play data older than cacheExpireMs (45 minutes) is dropped, so a fresh one is requested.
        if(info.play != null && System.currentTimeMillis() - info.play.lastTime > cacheExpireMs){
            info.play = null;
        }

        if (info.play != null && !TextUtils.isEmpty(info.play.getUri())) {
            startPreload(info);
        } else {
            // Asynchronous request. A result with a non-empty URI starts the preload, and a
            // failure clears isPreLoading so a later preload() can try again.
            PlayRepository.getInstance().requestPlay(info.getVideo_id(), new PlayCallback() {
                @Override
                public void onSuccess(Play play) {
                    if (play != null && !TextUtils.isEmpty(play.getUri())) {
                        info.play = play;
                        startPreload(info);
                    }
                }

                @Override
                public void onFailure(String error) {
                    info.isPreLoading = false;
                }
            });
        }
    }

    /**
     * Prepares, but does not start, a player for info and stores it under the video id, so play()
     * can resume it without setting up a new source. It skips the current video and videos already
     * preloaded.
     */
    protected void startPreload(final MediaInfo info){
        if (info.play == null || TextUtils.isEmpty(info.play.getUri())) return;
        if(mediaInfo != null && mediaInfo.getVideo_id().equals(info.getVideo_id())) return;
        JGPlayerView player = usingPlayers.get(info.getVideo_id());
        if(player != null){
            return;
        }

        //准备视频
        Logger.debug(TAG,"开始预加载："+ idlePlayers.size() +"   using："+ usingPlayers.size());
        // Idle players are used before any preloaded one is evicted.
        if (!idlePlayers.isEmpty()) {
            //优先使用空闲的
            player = idlePlayers.removeLast();
        } else {
            //从使用中拿一个最老的
            Iterator<Map.Entry<String, JGPlayerView>> iterator =
                    usingPlayers.entrySet().iterator();
            // Eviction threshold is 80% of capacity, truncated. Capacity 3 gives 2, so the oldest
            // is evicted only when at least 2 players are preloaded; capacity 2 gives 1; capacity
            // 1 gives 0, which always passes. Below the threshold, player stays null and nothing
            // is preloaded.
            if (usingPlayers.size() >= (int) (capacity * 0.8)) {
                if (iterator.hasNext()) {
                    // LinkedHashMap iterates in insertion order, so the first key is the earliest
                    // preloaded video.
                    String key = iterator.next().getKey();
                    player = usingPlayers.get(key);
                    Logger.debug(TAG,"没有空闲的播放器了！");
                    usingPlayers.remove(key);
                }
            }
        }
        if (player != null) {
            player.getPlayData().videoId = info.getVideo_id();
            player.getPlayData().tags = info.getTags();
            player.getPlayData().referPage = info.getReferpage();
            // A new playId for each preparation keeps the reports of separate plays of the same
            // video apart.
            player.getPlayData().playId = UUID.randomUUID().toString();
            player.getPlayData().realUri = info.play.getRealUri();
            player.getPlayData().cdnIp = info.play.getCdnIp();
            player.getPlayData().logId = info.play.getLogid();
            player.getPlayData().title = info.getTitle();
            // The play URI goes through UrlResolver together with the video id before it is used
            // as the data source.
            String playUrl = UrlResolver.getInstance().resolve(info.play.getUri(), info.getVideo_id());
            Map<String, String> cdn = new HashMap<>();
            // The "host" header is added only when the play data names a host, and its value is
            // built with a leading space.
            if(!TextUtils.isEmpty(info.play.getHost())){
                cdn.put("host", " " + info.play.getHost());
            }
            player.setDataSource(playUrl,cdn);
            player.setLooping(looping);
            // Prepare only. Playback starts when play() picks this player from usingPlayers and
            // calls resume().
            player.prepare();
            usingPlayers.put(info.getVideo_id(), player);
        }
    }

    public PlayerEngine setController(PlayerController controller) {
        // Passing a controller of the same class as the current one returns at once, so the new
        // instance is neither attached nor bound.
        if(this.controller != null && controller != null && controller.getClass() == this.controller.getClass()){
            return this;
        }

        // The old controller's view is removed before the field changes, because detachController
        // finds the view using the current controller's id.
        if(this.controller != null){
            if(hostView instanceof ViewGroup){
                detachController((ViewGroup) hostView);
            }
        }
        this.controller = controller;
        if(this.controller != null){
            if(hostView instanceof ViewGroup) {
                attachController((ViewGroup) hostView);
            }
        }
        if(this.controller != null){
            // Gives the controller this engine, as a PlayerControl, for pause, resume, retry and
            // full-screen calls.
            this.controller.bindPlayer(this);
        }
        return this;
    }


    /**
     * Main entry point. It retires the current player, takes the preloaded player for this video
     * or a free one, sizes and aligns it to the anchor in container, and installs the listeners
     * that drive reports, callbacks and the cover or video switch.
     */
    public PlayerEngine play(final MediaInfo info,
                             View container,
                             @IdRes int anchorId) {
        if (info == null) return this;
        // Cleared so that a play-data result arriving after this call starts playback.
        prepareOnly = false;
        // Replaying the same item while its player is between RESET and STOP, both excluded, does
        // nothing. A stopped or reset item is prepared again.
        if (info.equals(mediaInfo)){
            if(playerView != null && playerView.getState().value < PlayerState.STOP.value && playerView.getState().value > PlayerState.RESET.value){
                return this;
            }
        }
        if(!ijkAvailable){
            Toast.makeText(container.getContext(),"播放器初始化失败,请检查配置依赖！否则可能会影响播放体验",Toast.LENGTH_SHORT).show();
        }

        if(!mobileWarned) {
            if (FSDevice.Network.getType(container.getContext()) == FSDevice.Network.Type.MOBILE) {
                Toast.makeText(container.getContext(), "当前为4G网络播放,请注意流量使用", Toast.LENGTH_SHORT).show();
                mobileWarned = true;
            }
        }

        if (playerView != null) {
            // The old player stops following scrolls before it goes back to the pool.
            playerView.getViewTreeObserver().removeOnScrollChangedListener(this);
            setPlayStage(0);
            // stop() hides and stops the player, detaches the controller, returns it to the idle
            // front and clears mediaInfo and hostView. For states above COMPLETE, the player goes
            // to the idle front without stop() and stays hidden by setPlayStage(0).
            if (playerView.getState().value <= PlayerState.COMPLETE.value) {
                stop();
            } else {
                idlePlayers.addFirst(playerView);
            }
        }

        // Expired play data for this item also invalidates its preloaded player. That player is
        // stopped and returned to idle, so the item is prepared again with fresh data.
        if(info.play != null && System.currentTimeMillis() - info.play.lastTime > cacheExpireMs){
            info.play = null;
            JGPlayerView stopPlayer = usingPlayers.get(info.getVideo_id());
            if(stopPlayer != null){
                usingPlayers.remove(info.getVideo_id());
                stopPlayer.stop();
                idlePlayers.addFirst(stopPlayer);
            }
        }

        //未预加载
        playerView = usingPlayers.get(info.getVideo_id());
        // Not preloaded: a player must be found and given a data source.
        if (playerView == null) {
            //准备视频
            if (!idlePlayers.isEmpty()) {
                Logger.debug(TAG,"当前未预加载，正在初始化,空闲播放器："+idlePlayers.size());
                //优先使用空闲的
                playerView = idlePlayers.removeLast();
            } else {
                Logger.debug(TAG,"没有空闲的播放器: using:"+usingPlayers.size() + "  idle:" + idlePlayers.size());
                //从使用中拿一个最老的
                if (!usingPlayers.isEmpty()) {
                    String key =
                            usingPlayers.entrySet().iterator().next().getKey();
                    playerView = usingPlayers.get(key);
                    usingPlayers.remove(key);
                }
            }
            // Reached only when both pools are empty, for example after release().
            if(playerView == null){
                Logger.debug(TAG,"播放失败!");
                return this;
            }
            preparePlayer(playerView, info);
        } else {
            Logger.debug(TAG,"已预加载，正在准备播放："+playerView.getState());
            // Taken out of usingPlayers because it is now current. resume() starts the already
            // prepared source, and a play report is sent for it here.
            usingPlayers.remove(info.getVideo_id());
            playerView.resume();
            reporter.reportPlay(playerView.getPlayData());
        }

        this.hostView = container;
        mediaInfo = info;

        // anchorId must name a view inside container. If it is absent, anchorView is null,
        // fitPlayerToView returns early and stage changes leave the anchor untouched.
        anchorView = hostView.findViewById(anchorId);
        fitPlayerToView(anchorView,playerView);
        playerView.getViewTreeObserver().addOnScrollChangedListener(this);

        // The controller is reset for each new item before it is attached to the new host.
        if(controller != null){
            controller.onReset();
        }
        if(this.hostView instanceof ViewGroup) {
            attachController((ViewGroup) this.hostView);
        }
        // Stage 1 shows the player but keeps the video hidden, so the anchor acts as a cover until
        // the first frame is rendered.
        setPlayStage(1);

        playerView.setPlayerCallback(new PlayerCallbackAdapter() {
            @Override
            public void onInfo(JGPlayerView player, int what, int extra) {
                super.onInfo(player, what, extra);
                //3：开始渲染画面
                if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                    setPlayStage(2);
                    if(mediaInfo != null){
                        mediaInfo.retryNum = 0;
                    }
                }
            }

            @Override
            public void onStuck(JGPlayerView player, boolean isOn) {
                // Stuck start is reported, sent to both callbacks and shown as buffering on the
                // controller. The else branch undoes each of these in reverse order.
                if (isOn) {
                    reporter.reportStuckStart(player.getPlayData());
                    if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onStuckStart(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onStuckStart(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                    if(controller != null){
                        controller.showBuffering();
                    }
                } else {
                    if(controller != null){
                        controller.hideBuffering();
                    }
                    reporter.reportStuckEnd(player.getPlayData());
                    if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onStuckEnd(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onStuckEnd(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                }
            }

            @Override
            public void onError(JGPlayerView player, int what, int extra) {
                super.onError(player, what, extra);
                // Error -10000 gets one automatic retry. With retryNum 0, play data is cleared,
                // retryNum becomes 1 and play() runs again, and preparePlayer then uses the real
                // URI instead of the resolved one. A second -10000 before any frame renders only
                // reaches the callbacks, without a toast.
                if(what == -10000){
                    Logger.debug(TAG,"播放失败，正在尝试重新加载");
                    // mediaInfo == info makes sure only the item still current is retried, so an
                    // error from a player that has moved on does not restart anything.
                    if(mediaInfo == info
                            && anchorView != null
                            && mediaInfo != null && hostView != null && mediaInfo.retryNum < 1){
                        info.play = null;
                        info.retryNum++;
                        play(info,hostView,anchorView.getId());
                    } else {
                        if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                            JGPlayerConfig.config()
                                    .getPlayerCallBack()
                                    .onError(pageType,
                                            player.getPlayData().videoId,
                                            player.getPlayData().playId);
                        }
                        if (playerCallBack != null) {
                            playerCallBack.onError(pageType,
                                    player.getPlayData().videoId,
                                    player.getPlayData().playId);
                        }
                    }
                } else {
                    // Other codes, including -10001 from a failed play request in preparePlayer,
                    // reach both callbacks and show a toast.
                    if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onError(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onError(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                    Toast.makeText(player.getContext(),
                            "播放失败，请检查网络",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoopComplete(JGPlayerView player) {
                super.onLoopComplete(player);
                if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                    JGPlayerConfig.config()
                            .getPlayerCallBack()
                            .onLoopComplete(pageType,
                                    player.getPlayData().videoId,
                                    player.getPlayData().playId,
                                    player.getPlayData().loopCount);
                }
                if (playerCallBack != null) {
                    playerCallBack.onLoopComplete(pageType,
                            player.getPlayData().videoId,
                            player.getPlayData().playId,
                            player.getPlayData().loopCount);
                }
                // Each loop ends with a complete report and then a new play report, so every loop
                // counts as its own play.
                reporter.reportComplete(player.getPlayData());
                reporter.reportPlay(player.getPlayData());
            }

            @Override
            public void onSeekStart(JGPlayerView player) {
                reporter.reportSeekStart(player.getPlayData());
            }

            @Override
            public void onSeekComplete(JGPlayerView player) {
                reporter.reportSeekComplete(player.getPlayData());
            }

            @Override
            public void onProgress(JGPlayerView player, long current, long total) {
                reporter.reportProgress(player.getPlayData());
            }
        });
        // Maps player state changes to reporter calls and callbacks. PREPARING and ERROR go only
        // to the reporter.
        playerView.setOnPlayerStateChanged(new PlayerStateListener() {
            @Override
            public void onStateChanged(JGPlayerView player, PlayerState oldState, PlayerState newState) {
                Logger.debug(TAG,"old:"+oldState + " new:"+newState);
                if (newState == PlayerState.START) {
                    reporter.reportStart(player.getPlayData());
                    if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onStart(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onStart(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                } else if (newState == PlayerState.RESUME) {
                    reporter.reportResume(player.getPlayData());
                    if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onResume(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onResume(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                } else if (newState == PlayerState.PAUSE) {
                    reporter.reportPause(player.getPlayData());
                    if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onPause(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onPause(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                } else if (newState == PlayerState.COMPLETE) {
                    if (JGPlayerConfig.config().getPlayerCallBack() != null) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onComplete(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onComplete(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                    reporter.reportComplete(player.getPlayData());
                } else if (newState == PlayerState.ERROR) {
                    // An error is reported only when it interrupts PREPARING.
                    if (oldState == PlayerState.PREPARING) {
                        reporter.reportError(player.getPlayData(), "播放失败");
                    }
                } else if (newState == PlayerState.PREPARING) {
                    reporter.reportPreparing(player.getPlayData());
                } else if (newState == PlayerState.STOP) {
                    //不是正常停止，统计一下
                    if (oldState.value < PlayerState.COMPLETE.value) {
                        // Only stops from states before COMPLETE are reported as stops.
                        reporter.reportStop(player.getPlayData());
                    }
                    // The global callback is told about stops only from states after PREPARED,
                    // while the per-engine callback hears of every stop.
                    if (JGPlayerConfig.config().getPlayerCallBack() != null && oldState.value > PlayerState.PREPARED.value) {
                        JGPlayerConfig.config()
                                .getPlayerCallBack()
                                .onStop(pageType,
                                        player.getPlayData().videoId,
                                        player.getPlayData().playId);
                    }
                    if (playerCallBack != null) {
                        playerCallBack.onStop(pageType,
                                player.getPlayData().videoId,
                                player.getPlayData().playId);
                    }
                }
            }
        });

        // Pending players that have since initialized are hidden and dropped from the list. Others
        // stay queued for a later play().
        if (!pendingPlayers.isEmpty()) {
            Iterator<JGPlayerView> iterator = pendingPlayers.iterator();
            while (iterator.hasNext()) {
                JGPlayerView player = iterator.next();
                if (player != playerView && player.isInitialized()) {
                    player.hidePlayer();
                    player.hideVideo();
                    iterator.remove();
                }
            }
        }

        // Posted so the alignment runs after the layout pass that applies the size set by
        // fitPlayerToView.
        hostView.post(new Runnable() {
            @Override
            public void run() {
                alignTo(hostView,playerView);
            }
        });
        return this;
    }

    /**
     * A width of 0 means the anchor has not been laid out yet, so the call reposts itself until it
     * has. The repost reads the engine's current player, so if play() has switched players
     * meanwhile, the newer one is sized.
     */
    protected void fitPlayerToView(final View anchor,final JGPlayerView playerView){
        if(anchor == null || playerView == null){
            return;
        }
        int width = anchor.getWidth();
        if(width == 0){
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    fitPlayerToView(anchor,PlayerEngine.this.playerView);
                }
            });
        }
        else {
            // Width and height are copied from the anchor, so the player covers it exactly once
            // alignTo translates it.
            ViewGroup.LayoutParams lp = PlayerEngine.this.playerView.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                lp.height = anchor.getHeight();
            }
            PlayerEngine.this.playerView.setLayoutParams(lp);
        }
    }

    /**
     * Sets up player from one of three sources: the PreloadCache item, play data already on info,
     * or a new play-data request. The first two start playback at once.
     */
    protected void preparePlayer(final JGPlayerView player, final MediaInfo info) {

        // On a cache hit, info takes its play data from the cached item, whose video was
        // pre-cached through VideoCacheStore.
        if (PreloadCache.getInstance().isCached(info.getVideo_id())) {
            info.play = PreloadCache.getInstance().getCachedInfo().play;
            Logger.debug(TAG,"已超前缓存，正在准备播放：");
            player.getPlayData().videoId = info.getVideo_id();
            player.getPlayData().tags = info.getTags();
            player.getPlayData().playId = UUID.randomUUID().toString();
            player.getPlayData().realUri = info.play.getRealUri();
            player.getPlayData().cdnIp = info.play.getCdnIp();
            player.getPlayData().logId = info.play.getLogid();
            player.getPlayData().referPage = info.getReferpage();
            player.getPlayData().title = info.getTitle();
            reporter.reportPlay(player.getPlayData());
            player.setLooping(looping);
            Map<String, String> cdn = new HashMap<>();
            if(!TextUtils.isEmpty(info.play.getHost())){
                cdn.put("host", " " + info.play.getHost());
            }
            String playUrl = info.play.getRealUri();
            // With no retries so far, the resolved URL is used. After a -10000 retry, the raw real
            // URI is used instead.
            player.setDataSource(
                    info.retryNum <=0? UrlResolver.getInstance().resolve(info.play.getUri(), info.getVideo_id())
                            :playUrl,
                    cdn);
            player.start();
        } else if (info.play != null && !TextUtils.isEmpty(info.play.getUri())) {
            player.getPlayData().videoId = info.getVideo_id();
            player.getPlayData().tags = info.getTags();
            player.getPlayData().playId = UUID.randomUUID().toString();
            player.getPlayData().realUri = info.play.getRealUri();
            player.getPlayData().cdnIp = info.play.getCdnIp();
            player.getPlayData().logId = info.play.getLogid();
            player.getPlayData().title = info.getTitle();
            player.getPlayData().referPage = info.getReferpage();
            Map<String, String> cdn = new HashMap<>();
            if(!TextUtils.isEmpty(info.play.getHost())){
                cdn.put("host", " " + info.play.getHost());
            }
            String playUrl = info.play.getRealUri();
            player.setDataSource(
                    info.retryNum <=0? UrlResolver.getInstance().resolve(info.play.getUri(), info.getVideo_id())
                            :playUrl,
                    cdn);
            player.setLooping(looping);
            player.start();
            reporter.reportPlay(player.getPlayData());
        } else {
            // No usable play data, so it is requested. The player stays at stage 1 behind the
            // cover until the result arrives.
            PlayRepository.getInstance().requestPlay(info.getVideo_id(), new PlayCallback() {
                @Override
                public void onSuccess(Play play) {
                    if (play != null && !TextUtils.isEmpty(play.getUri())) {

                        info.play = play;
                        // The request is asynchronous. Only apply the result if the engine still
                        // shows this video on this player, since the user may have moved to
                        // another item or stopped the engine meanwhile.
                        if (player == playerView &&
                                mediaInfo != null && info.getVideo_id().equals(mediaInfo.getVideo_id())) {
                            player.getPlayData().videoId = info.getVideo_id();
                            player.getPlayData().tags = info.getTags();
                            player.getPlayData().playId = UUID.randomUUID().toString();
                            player.getPlayData().realUri = info.play.getRealUri();
                            player.getPlayData().cdnIp = info.play.getCdnIp();
                            player.getPlayData().logId = info.play.getLogid();
                            player.getPlayData().referPage = info.getReferpage();
                            player.getPlayData().title = info.getTitle();
                            Map<String, String> cdn = new HashMap<>();
                            if(!TextUtils.isEmpty(info.play.getHost())){
                                cdn.put("host", " " + info.play.getHost());
                            }
                            String playUrl = play.getRealUri();
                            // Same choice of URL as in the branches above, driven by retryNum.
                            playUrl = info.retryNum <=0? UrlResolver.getInstance().resolve(info.play.getUri(), info.getVideo_id())
                                    :playUrl;
                            player.setDataSource(playUrl,cdn);
                            player.setLooping(looping);
                            // prepareOnly is set by pause() and pauseIfCurrent(). When it
                            // is set, the late result only prepares and does not start, so a
                            // paused page does not begin playing.
                            if (!prepareOnly) {
                                player.start();
                            } else {
                                player.prepare();
                            }
                            reporter.reportPlay(player.getPlayData());
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    // -10001 differs from -10000, so this failure is not retried by the -10000
                    // branch of the error callback. A stopped or moved-on engine ignores it.
                    if (player == playerView && mediaInfo != null && info.getVideo_id().equals(mediaInfo.getVideo_id())) {
                        player.notifyError(-10001, 99);
                    }
                }
            });
        }
    }



    /**
     * Finds the controller view by id in container. Failing that, it uses the controller's
     * existing view or lets the controller create one. The view is then moved into container at
     * full size and linked to the current player.
     */
    protected void attachController(ViewGroup container){
        if(container == null) return;
        if(controller != null) {
            View controllerView = container.findViewById(controller.getControllerId());
            if(controllerView == null){
                if(controller.getView() != null){
                    controllerView = controller.getView();
                } else{
                    controllerView = controller.attach(container);
                }
            }
            if(controllerView == null){
                Logger.debug(TAG,"controller has not init~");
                return;
            }
            // A view can have only one parent, and addView throws if it still has one, so the view
            // is removed from its old parent first.
            if(controllerView.getParent() != container){

                if(controllerView.getParent() != null){
                    ((ViewGroup)controllerView.getParent()).removeView(controllerView);
                }
                container.addView(controllerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if(playerView != null) {
                playerView.setController(controller);
            }
        }
    }

    /**
     * Removes only the controller view found inside container. A view under another parent stays
     * where it is, but the current player is unlinked either way.
     */
    protected void detachController(ViewGroup container){
        if(container == null) return;
        if(controller != null) {
            View controllerView = container.findViewById(controller.getControllerId());
            if(controllerView != null){
                container.removeView(controllerView);
            }
            if(playerView != null) {
                playerView.setController(null);
            }
        }
    }

    @Override
    public void retry(){
        if (mediaInfo != null
                && anchorView != null && hostView != null) {
            mediaInfo.retryNum = 0;
            mediaInfo.play = null;
            play(mediaInfo, hostView, anchorView.getId());
        }
    }

    @Override
    public void onScrollChanged() {
        if(hostView != null && playerView != null){
            alignTo(hostView,playerView);
        }
    }

    public boolean pauseIfCurrent(MediaInfo info) {
        // Set even when info is not current, so a pending play-data result for the current item
        // will only prepare.
        prepareOnly = true;
        if (info != mediaInfo) return false;
        pause();
        return true;
    }

    public boolean isCurrent(MediaInfo info) {
        // Identity check, unlike the equals() test in play().
        return info == mediaInfo;
    }

    public boolean resumeIfCurrent(MediaInfo info) {
        prepareOnly = false;
        if (info != mediaInfo) return false;
        resume();
        return true;
    }

    @Override
    public void pause() {
        // Pauses the player, then marks that a late play-data result should only prepare.
        if (playerView != null) playerView.pause();
        prepareOnly = true;
    }

    @Override
    public void resume() {
        // While suspended, the call returns before prepareOnly is cleared.
        if(this.suspended){
            return;
        }
        prepareOnly = false;
        // Only players from PREPARING up to, but not including, COMPLETE are resumed. Completed or
        // stopped items need play().
        if (playerView != null
                && playerView.getState().value >= PlayerState.PREPARING.value
                && playerView.getState().value < PlayerState.COMPLETE.value) {
            // Expired play data forces a full replay. mediaInfo is set to null first so the
            // same-item check in play() cannot return early, and play() then returns the old
            // player to the pool.
            if(hostView != null
                    && anchorView != null
                    && mediaInfo != null && mediaInfo.play != null && System.currentTimeMillis() - mediaInfo.play.lastTime > cacheExpireMs){
                mediaInfo.play = null;
                MediaInfo mediaInfo = this.mediaInfo;
                this.mediaInfo = null;
                play(mediaInfo,hostView,anchorView.getId());
                return;
            }
            playerView.resume();
            // Shows the video at once, without waiting for a render event.
            setPlayStage(2);
        }
    }

    public void stop() {
        setPlayStage(0);
        Logger.debug(TAG,"engine stop:"+(playerView !=null) + "  state:"+(playerView !=null?playerView.getState():""));
        if (playerView != null) {
            // stop() is sent to the player only if preparation has begun.
            if (playerView.getState().value >= PlayerState.PREPARING.value) {
                playerView.stop();
            }
            if(hostView instanceof ViewGroup){
                detachController((ViewGroup) hostView);
            }
            // addFirst puts this player where removeLast reaches it last, so other idle players
            // are reused first.
            idlePlayers.addFirst(playerView);
            // Cleared so the item can be preloaded again later.
            if(mediaInfo != null) mediaInfo.isPreLoading = false;
            playerView = null;
            mediaInfo = null;
            hostView = null;
        }
    }

    public void stopIfCurrent(MediaInfo info) {
        // Identity check: only the exact current instance stops the engine.
        if (info != mediaInfo) return;
        stop();
    }

    public PlayerState getState() {
        // Without a current player, the engine reports RESET.
        if (playerView != null) return playerView.getState();
        return PlayerState.RESET;
    }

    @Override
    public JGPlayerView getPlayer() {
        return playerView;
    }

    public void suspend(){
        // Pauses and keeps resume() blocked until unsuspend().
        this.suspended = true;
        this.pause();
    }

    public void unsuspend(){
        this.suspended = false;
        // resume() still applies its state and expiry checks.
        this.resume();
    }

    /**
     * Switches what the item shows. 0 hides the player and shows the anchor, 1 shows the player
     * with its video hidden behind the anchor, and 2 shows the video and hides the anchor.
     */
    public void setPlayStage(int stage){
        this.playStage = stage;
        switch (stage){
            case 0 :
                //被移除了
                if(playerView != null){
                    playerView.hidePlayer();
                    playerView.hideVideo();
                }
                // At stages 0 and 1 the anchor stays visible, so the item's own content shows
                // instead of an empty player.
                if(anchorView != null){
                    anchorView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                //被添加了，准备播放
                if(playerView != null){
                    playerView.showPlayer();
                    playerView.hideVideo();
                }
                if(anchorView != null){
                    anchorView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                //在视频页,开始播放或者一上来就是在视频页
                if(playerView != null){
                    playerView.showPlayer();
                    playerView.showVideo();
                }
                if(anchorView != null){
                    anchorView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Called when the full-screen container is tapped. It shows the video and forwards the tap to
     * the player UI, but does not leave full screen itself.
     */
    protected void dismissFullScreen(){
        setPlayStage(2);
        if(playerView != null){
            if(playerView.getPlayerUI() != null){
                playerView.getPlayerUI().onTap();
            }
        }
    }

    /**
     * 视频播放器位置跟随
     * @param anchor 将要占位的view
     * @param view 原生播放器
     */
    protected void alignTo(View anchor, View view) {
        if(anchor == null) return;
        if (fullScreen) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int[] videoLocation = new int[2];
        view.getLocationOnScreen(videoLocation);

        // Example: an anchor at screen Y 650 with an offset of 200 gives a translation of 450,
        // which puts the player's top on the anchor's top.
        view.setTranslationY(location[1] -  screenOffsetY);
        // Horizontally, the untranslated X is the current screen X minus translationX. For
        // example, X 40 with translation 10 gives 30, and an anchor at 30 then gives a translation
        // of 0.
        view.setTranslationX(location[0]
                - (int) (videoLocation[0] - view.getTranslationX()));
    }

    /**
     * Releases the current, preloaded and idle players and empties both pools. Later play() calls
     * find no player and return.
     */
    public void release() {
        //先释放当前的
        if (playerView != null) {
            playerView.release();
            playerView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        // 再释放使用中的
        for (Map.Entry<String, JGPlayerView> entry : usingPlayers.entrySet()) {
            entry.getValue().release();
            entry.getValue().getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        usingPlayers.clear();

        //最后空闲的
        for (JGPlayerView player : idlePlayers) {
            player.release();
            player.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        idlePlayers.clear();
        playerView = null;
        mediaInfo = null;
        hostView = null;
    }


    @Override
    public boolean enterFullScreen(){
        // Needs a current player that is attached to a parent, a container, and an Activity
        // context for orientation and window access.
        if(playerView == null) return false;
        if(playerView.getParent() == null || container == null) return false;
        if(!(container.getContext() instanceof  Activity)) return false;
        // Set first so alignTo stops moving the player while it is in full screen.
        fullScreen = true;
        Activity activity = (Activity) container.getContext();
        // false calls showSystemUi, which sets the hide-navigation, immersive-sticky and
        // FLAG_FULLSCREEN flags.
        setImmersive(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        ViewGroup rootContainer = activity.findViewById(android.R.id.content);
        // The black full-screen container is created once under android.R.id.content and reused.
        // exitFullScreen only hides it.
        ViewGroup fullContainer = rootContainer.findViewById(R.id.jg_full_container);
        if(fullContainer == null){
            fullContainer = new RelativeLayout(container.getContext());
            fullContainer.setBackgroundColor(Color.BLACK);
            fullContainer.setId(R.id.jg_full_container);
            fullContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFullScreen();
                }
            });
            rootContainer.addView(fullContainer,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        fullContainer.setVisibility(View.VISIBLE);
        // removeViewInLayout removes the player without requesting a layout of the container.
        container.removeViewInLayout(playerView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        fullContainer.addView(playerView,lp);
        if(hostView instanceof ViewGroup){
            detachController((ViewGroup) hostView);
        }
        attachController(fullContainer);
        if(playerView.getPlayerUI() != null){
            playerView.getPlayerUI().onFullScreen();
        }
        // Translations computed for the list are cleared once the player sits in the full-screen
        // container. Surface model 0 is set after the move.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                if(playerView == null) return;
                playerView.setTranslationY(0);
                playerView.setTranslationX(0);
                playerView.setVideoSurfaceModel(0);
            }
        });
        return true;
    }

    @Override
    public boolean exitFullScreen(){
        if(playerView == null) return false;
        if(playerView.getParent() == null || container == null) return false;
        if(!(container.getContext() instanceof  Activity)) return false;
        // Cleared before the checks below, so alignTo is active again even when the method returns
        // false.
        fullScreen = false;
        Activity activity = (Activity) container.getContext();
        setImmersive(true);

        // If the activity already requests portrait, it returns false and the player stays in the
        // full-screen container.
        if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            return false;
        }

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewGroup rootContainer = activity.findViewById(android.R.id.content);
        ViewGroup fullContainer = rootContainer.findViewById(R.id.jg_full_container);
        if(fullContainer != null){
            fullContainer.setVisibility(View.GONE);
            fullContainer.removeView(playerView);
            container.addView(playerView);
            // The player is realigned to the host at once, because its translation was reset in
            // full screen.
            alignTo(hostView,playerView);
            detachController(fullContainer);
            if(hostView instanceof ViewGroup){
                attachController((ViewGroup) hostView);
            }
            if(playerView.getPlayerUI() != null){
                playerView.getPlayerUI().onExitFullScreen();
            }
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    if(playerView == null) return;
                    // Restores the surface model from JGPlayerConfig, replacing the 0 set on
                    // entering full screen.
                    playerView.setVideoSurfaceModel(JGPlayerConfig.config().getVideoSurfaceModel());
                }
            });
            return true;
        }
        return false;
    }

    /**
     * true calls hideSystemUi, which clears the navigation and immersive flags and
     * FLAG_FULLSCREEN; false calls showSystemUi, which sets them.
     */
    protected void setImmersive(boolean immersive) {
        if(playerView == null) return;
        if(!(playerView.getContext() instanceof  Activity)) return;
        Activity activity = (Activity) playerView.getContext();
        if (immersive) {
            hideSystemUi(activity, (ViewGroup) activity.getWindow().getDecorView());
        } else {
            showSystemUi(activity, (ViewGroup) activity.getWindow().getDecorView());

        }
    }

    private void hideSystemUi(Activity activity, ViewGroup root) {
        // Read-modify-write, so other system UI flags on the decor view are kept. The flags are
        // applied only on the API levels that define them.
        int visibility = root.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            visibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            visibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        root.setSystemUiVisibility(visibility);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void showSystemUi(Activity activity, ViewGroup root) {
        // Mirror of hideSystemUi: the same flags are ORed in, and FLAG_FULLSCREEN is added to the
        // window.
        int visibility = root.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        root.setSystemUiVisibility(visibility);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 45 × 60 × 1000 = 2,700,000 ms. It limits the age of play data in the engine and the age of
     * the PreloadCache entry.
     */
    protected static int cacheExpireMs = 45 * 60 * 1000;

    /**
     * Holds one item fetched ahead of time, with its play data and pre-cached video, so
     * preparePlayer can start it without a play request.
     */
    public static class PreloadCache{
        private static volatile PreloadCache instance;
        private PreloadCache(){}
        /**
         * Double-checked locking on a volatile field, so the singleton is created once even with
         * concurrent first calls.
         */
        public static PreloadCache getInstance(){
            if(instance == null){
                synchronized (PreloadCache.class){
                    if(instance == null){
                        instance = new PreloadCache();
                    }
                }
            }
            return instance;
        }

        private volatile MediaInfo cachedInfo;
        private volatile long cachedAt = 0L;

        public boolean isCached(String id){
            // cachedAt starts at 0, which makes the difference far larger than the limit, so this
            // is false until cacheMedia succeeds. Cached 10 minutes ago: 600,000 ≤ 2,700,000, and
            // it is true if the id matches.
            return  System.currentTimeMillis() - cachedAt <= cacheExpireMs
                    && cachedInfo != null
                    && cachedInfo.play != null && !TextUtils.isEmpty(id) && id.equals(cachedInfo.getVideo_id());
        }

        public MediaInfo getCachedInfo(){
            return cachedInfo;
        }


        private boolean loading = false;

        public void refresh(){
            // Only one request runs at a time. Both callbacks clear the flag.
            if(loading) return;
            loading = true;
            // Only the first item of the returned list is used.
            MediaApi.getInstance().requestMedia(2, 1, null, new MediaListCallback<MediaList>() {
                @Override
                public void onSuccess(MediaList mediaList) {
                    loading = false;
                    if (mediaList == null || mediaList.getData().isEmpty()) {
                        Logger.debug("PLAYER_PRE","超前缓存-冷启动数据获取失败，msg:数据返回是空");
                    }
                    else {
                        // Starts loading the first item's image through ImageLoader, then stores
                        // the item as JSON in PlayerJsonStore.
                        ImageLoader.preload(AppContext.getContext(),mediaList.getData().get(0).getFImg());
                        //缓存json
                        PlayerJsonStore.save(new Gson().toJson(mediaList.getData().get(0)));
                        // Setting cachedInfo alone is not enough for isCached, which also needs
                        // play data and a recent cachedAt, both set by cacheMedia.
                        cachedInfo = mediaList.getData().get(0);
                        cacheMedia(mediaList.getData().get(0));

                    }
                }
                @Override
                public void onError(int code, String msg, String detail) {
                    loading = false;
                    Logger.debug("PLAYER_PRE","超前缓存-冷启动数据获取失败，msg:"+detail);

                }
            });
        }

        /**
         * Requests play data for mediaInfo, pre-caches its video and stamps cachedAt. Only on
         * success can isCached return true for it.
         */
        public void cacheMedia(final MediaInfo mediaInfo){
            PlayRepository.getInstance().requestPlay(mediaInfo.getVideo_id(), new PlayCallback() {
                @Override
                public void onSuccess(Play play) {
                    if(play == null) return;
                    mediaInfo.play = play;
                    Logger.debug("PLAYER_PRE","开始缓存 id:"+mediaInfo.getVideo_id()+"  title:"+mediaInfo.getTitle());

                    Map<String, String> cdn = new HashMap<>();
                    if(!TextUtils.isEmpty(play.getHost())){
                        cdn.put("host", " " + play.getHost());
                    }
                    mediaInfo.play = play;
                    // The JSON is saved again, now with play data, but only if this item is still
                    // the cached one, since a newer refresh may have replaced it.
                    if(mediaInfo == cachedInfo) {
                        PlayerJsonStore.save(new Gson().toJson(mediaInfo));
                    }
                    // The video is pre-cached under its id before cachedAt is stamped, so the
                    // entry counts as fresh from this moment.
                    VideoCacheStore.getInstance().preCache(play.getUri(),mediaInfo.getVideo_id());
                    cachedAt = System.currentTimeMillis();
                }

                @Override
                public void onFailure(String error) {
                    // A failure resets cachedAt to 0, so isCached returns false until a later
                    // request succeeds.
                    cachedAt = 0L;
                    Logger.debug("PLAYER_PRE","net error");
                }
            });
        }

    }

}
