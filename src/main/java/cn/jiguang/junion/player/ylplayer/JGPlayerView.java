/*
 * Drives a MediaPlayer through the PlayerState values. setDataSource puts it in RESET, prepare or
 * start in PREPARING, onPrepared in PREPARED, and play in START or RESUME; pause, completion,
 * stop, release and errors each set their own state. The startWhenPrepared flag bridges the async
 * prepare, so start can be called right after setDataSource. Each event goes only to the listener,
 * controller and callback set at that moment. fitVideo restores the aspect whenever the view or
 * video size changes.
 */
package cn.jiguang.junion.player.ylplayer;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.player.ylplayer.ui.PlayerController;
import cn.jiguang.junion.reprotlib.body.player.PlayData;
import cn.jiguang.junion.scheduler.DelayedTask;
import cn.jiguang.junion.scheduler.DelayedTaskScheduler;

import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player view: Android's MediaPlayer drawing into a TextureView inside this FrameLayout. The
 * MediaPlayer is made on the first data source and the surface on the first attach, so an idle
 * player costs little. Each state change goes to the state listener, then to the controller; while
 * playing, the progress goes to the controller (onDataChanged) and the callback (onProgress).
 */
public class JGPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "JGPlayerView";
    /**
     * Delay in ms before the progress task scheduled by play() runs.
     */
    private static final int PROGRESS_MS = 1000;

    private MediaPlayer mediaPlayer;
    private TextureView videoView;
    private Surface surface;
    /**
     * Starts at RESET, so a first setDataSource, which also sets RESET, notifies no one.
     */
    private PlayerState state = PlayerState.RESET;
    /**
     * One PlayData lives as long as the view, and getPlayData returns this same object.
     * setDataSource zeroes progress, duration and loopCount.
     */
    private final PlayData playData = new PlayData();
    private PlayerController controller;
    private PlayerCallbackAdapter callback;
    private PlayerStateListener stateListener;
    private DelayedTask progressTask;
    private String url;
    private Map<String, String> headers;
    private boolean looping;
    /**
     * Set by start and resume; cleared by pause, stop, errors and a new source. onPrepared plays
     * only while it is set.
     */
    private boolean startWhenPrepared;
    /**
     * True only between a seekTo call and its onSeekComplete, so internal seeks such as looping
     * and replay report nothing.
     */
    private boolean seeking;
    /**
     * Kept so that a hideVideo called before the first attach still applies to the TextureView
     * made then.
     */
    private boolean videoShown = true;
    /** 0 shows the whole video, 1 fills the view and crops. */
    private int surfaceModel = JGPlayerConfig.config().getVideoSurfaceModel();
    private int videoWidth;
    private int videoHeight;

    public JGPlayerView(Context context) {
        this(context, null);
    }

    public JGPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The TextureView is made once and kept across detach and re-attach.
        if (videoView == null) {
            videoView = new TextureView(getContext());
            videoView.setSurfaceTextureListener(this);
            videoView.setVisibility(videoShown ? VISIBLE : INVISIBLE);
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** The video surface exists (made on the first attach to a window). */
    public boolean isInitialized() {
        return videoView != null;
    }

    /** Rounds the corners by radius px. */
    public void setRadius(final int radius) {
        // getOutline uses the view's current size, and a radius of 0 turns clipping off.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(radius > 0);
    }

    /** Short videos fill the view; long ones show whole, as the config says. */
    public void setStyle(PlayerStyle style) {
        // For example, STYLE_UGC gives 1, so a 16:9 video in a tall view is cropped to fill it;
        // any other style takes the config's model.
        setVideoSurfaceModel(style == PlayerStyle.STYLE_UGC ? 1 : JGPlayerConfig.config().getVideoSurfaceModel());
    }

    public void setVideoSurfaceModel(int model) {
        surfaceModel = model;
        fitVideo();
    }

    public void showPlayer() {
        setVisibility(VISIBLE);
    }

    public void hidePlayer() {
        setVisibility(INVISIBLE);
    }

    public void showVideo() {
        videoShown = true;
        if (videoView != null) {
            videoView.setVisibility(VISIBLE);
        }
    }

    public void hideVideo() {
        videoShown = false;
        if (videoView != null) {
            videoView.setVisibility(INVISIBLE);
        }
    }

    public PlayData getPlayData() {
        return playData;
    }

    public PlayerState getState() {
        return state;
    }

    public void setController(PlayerController controller) {
        this.controller = controller;
    }

    public PlayerController getPlayerUI() {
        return controller;
    }

    public void setPlayerCallback(PlayerCallbackAdapter callback) {
        this.callback = callback;
    }

    public void setOnPlayerStateChanged(PlayerStateListener listener) {
        this.stateListener = listener;
    }

    /** A looping play starts over at its end and reports onLoopComplete instead of COMPLETE. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Opens a new source (any state); the player is RESET, or ERROR if the source is refused. */
    public void setDataSource(String url, Map<String, String> headers) {
        stopProgress();
        startWhenPrepared = false;
        this.url = url;
        this.headers = headers;
        // A new player takes the surface at once if the TextureView was attached first; otherwise
        // onSurfaceTextureAvailable hands it over later.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        } else {
            // reset returns the reused player to idle, the only state in which MediaPlayer accepts
            // a new data source.
            mediaPlayer.reset();
        }
        playData.progress = 0;
        playData.duration = 0;
        playData.loopCount = 0;
        // RESET is set before the source is tried, so a refused source ends in ERROR rather than
        // in the old state.
        setState(PlayerState.RESET);
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
        } catch (Exception e) {
            Logger.error(TAG, "data source refused: " + url, e);
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /** Starts loading the source without playing. */
    public void prepare() {
        // Works only from RESET: a second call, or a call after STOP or ERROR, does nothing until
        // a new source is set.
        if (mediaPlayer == null || state != PlayerState.RESET) return;
        setState(PlayerState.PREPARING);
        mediaPlayer.prepareAsync();
    }

    /** Plays now if prepared, otherwise as soon as it is. */
    public void start() {
        startWhenPrepared = true;
        // In PREPARING only the flag is set, and onPrepared then starts playback; in PAUSE,
        // COMPLETE, STOP or ERROR this call changes nothing else.
        if (state == PlayerState.RESET) {
            prepare();
        } else if (state == PlayerState.PREPARED) {
            play(PlayerState.START);
        }
    }

    /** Goes on from a pause; a player still loading starts once prepared. */
    public void resume() {
        if (state == PlayerState.PAUSE) {
            play(PlayerState.RESUME);
        } else {
            start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        // A player that is still loading will not start once prepared, because the flag was
        // cleared above; other states are left as they are.
        if (state == PlayerState.START || state == PlayerState.RESUME) {
            mediaPlayer.pause();
            stopProgress();
            setState(PlayerState.PAUSE);
        }
    }

    public void stop() {
        startWhenPrepared = false;
        stopProgress();
        if (mediaPlayer != null) {
            // reset clears the source, and prepare works only from RESET, so a new setDataSource
            // is needed before playing again.
            mediaPlayer.reset();
        }
        setState(PlayerState.STOP);
    }

    public void release() {
        stopProgress();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so a later setDataSource builds a fresh player and a pending progress task
            // returns early.
            mediaPlayer = null;
        }
        setState(PlayerState.RELEASE);
    }

    /** Plays the same source again from its start. */
    public void replay() {
        // A loaded source is rewound in place; otherwise the saved url and headers are loaded
        // again and started.
        if (mediaPlayer != null && state.value >= PlayerState.PREPARED.value && state.value <= PlayerState.COMPLETE.value) {
            mediaPlayer.seekTo(0);
            play(PlayerState.START);
        } else if (url != null) {
            setDataSource(url, headers);
            start();
        }
    }

    public void seekTo(int ms) {
        if (mediaPlayer == null || state.value < PlayerState.PREPARED.value || state.value > PlayerState.COMPLETE.value) return;
        seeking = true;
        if (callback != null) callback.onSeekStart(this);
        // Progress shows the target at once, before the seek completes.
        playData.progress = ms;
        mediaPlayer.seekTo(ms);
    }

    /** Ends the play in ERROR and tells the callback. */
    public void notifyError(int what, int extra) {
        // Clearing the flag means nothing starts on its own after the error.
        startWhenPrepared = false;
        stopProgress();
        setState(PlayerState.ERROR);
        if (callback != null) callback.onError(this, what, extra);
    }

    private void play(PlayerState newState) {
        mediaPlayer.start();
        if (newState == PlayerState.START) {
            // startTime marks only a fresh START; a RESUME keeps the time of the first start.
            playData.startTime = SystemClock.uptimeMillis();
        }
        setState(newState);
        // The old task is cancelled first, so at most one progress task is pending.
        stopProgress();
        progressTask = DelayedTaskScheduler.instance.schedule(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                // release may have run before the task fires.
                if (mediaPlayer == null) return;
                playData.progress = mediaPlayer.getCurrentPosition();
                playData.duration = mediaPlayer.getDuration();
                playData.updateTime = SystemClock.uptimeMillis();
                if (controller != null) controller.onDataChanged(playData);
                if (callback != null) callback.onProgress(JGPlayerView.this, playData.progress, playData.duration);
            }
        }, PROGRESS_MS);
    }

    private void stopProgress() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    private void setState(PlayerState newState) {
        PlayerState oldState = state;
        // Same-state calls return without notifying, so listeners only see real changes.
        if (oldState == newState) return;
        state = newState;
        // The state listener hears of each change before the controller does.
        if (stateListener != null) stateListener.onStateChanged(this, oldState, newState);
        if (controller != null) controller.onStateChanged(playData, oldState, newState);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playData.duration = mp.getDuration();
        setState(PlayerState.PREPARED);
        // State is checked again because the listeners just called from setState may have paused,
        // stopped or reset the player.
        if (startWhenPrepared && state == PlayerState.PREPARED) {
            play(PlayerState.START);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A loop keeps the state and the progress task as they are, counts in loopCount, and seeks
        // through mp directly, so no onSeekStart or onSeekComplete is sent.
        if (looping) {
            playData.loopCount++;
            if (callback != null) callback.onLoopComplete(this);
            mp.seekTo(0);
            mp.start();
        } else {
            stopProgress();
            // Progress is set to the duration and sent before COMPLETE, so the controller shows a
            // full bar, for example 30000 of 30000 ms.
            playData.progress = playData.duration;
            if (controller != null) controller.onDataChanged(playData);
            setState(PlayerState.COMPLETE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        notifyError(what, extra);
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // after it.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            callback.onInfo(this, what, extra);
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // Buffering start reports stuck as true, and buffering end as false.
                callback.onStuck(this, what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            }
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seeking && callback != null) callback.onSeekComplete(this);
        seeking = false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitVideo();
    }

    /** Scales the full-size surface so the video keeps its aspect: whole (0) or cropped to fill (1). */
    private void fitVideo() {
        int w = getWidth();
        int h = getHeight();
        // Returns until both the video size and a laid-out view size are known; until then the
        // surface stays at full size.
        if (videoView == null || videoWidth == 0 || videoHeight == 0 || w == 0 || h == 0) return;
        // Example: a 1920x1080 video in a 1080x1920 view gives min(0.5625, 1.78) = 0.5625 for
        // model 0, so scaleX 1 and scaleY 0.32 show it full width and about 607 px high. Model 1
        // takes 1.78, giving scaleY 1 and scaleX 3.16, which crops the sides.
        float scale = surfaceModel == 1 ? Math.max(w / (float) videoWidth, h / (float) videoHeight)
                : Math.min(w / (float) videoWidth, h / (float) videoHeight);
        videoView.setScaleX(videoWidth * scale / w);
        videoView.setScaleY(videoHeight * scale / h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface is kept so that a player made later by setDataSource can take it.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release its SurfaceTexture; a new one arrives
        // through onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
