/*
 * Everything runs off the player's state changes. The first START after a reset pauses the video,
 * shows this full-size frame and hands it to the pre-roll engine with the ad code. The engine's
 * ending events (error, render error, skip, time over, close, empty ad, video complete) all hide
 * the frame and resume the video. The pending flag allows one ad per video, and onReset clears the
 * engine and arms the flag again for the next one.
 */
package cn.jiguang.junion.jgad.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jiguang.junion.R;
import cn.jiguang.junion.ag.PlayerControl;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.engine.PreRollAdEngine;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.player.ylplayer.ui.BasePlayerUi;
import cn.jiguang.junion.reprotlib.body.player.PlayData;

/**
 * The pre-roll ad over a player, as a child UI of the player's controls. When a new video starts it
 * pauses the video and shows the pre-roll ad of its ad code; when the ad ends (time over, skip,
 * close, or no ad) it hides and lets the video go on.
 */
public class AdBannerView extends BasePlayerUi {
    private final PreRollAdEngine engine = new PreRollAdEngine();
    private String adCode;
    /** A new video has begun and its ad is not asked for yet. */
    private boolean pending = true;

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    /**
     * Keeps the engine's current height, so width and height can be set in either order without
     * losing the other.
     */
    public void setAdWidth(int adWidth) {
        engine.setAdSize(adWidth, engine.getAdHeight());
    }

    public void setAdHeight(int adHeight) {
        engine.setAdSize(engine.getAdWidth(), adHeight);
    }

    @Override
    protected View createView(ViewGroup parent) {
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setId(getControllerId());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts GONE and fills the player, so it covers the video only while an ad runs.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public int getControllerId() {
        return R.id.ad_banner_view;
    }

    @Override
    public void onStateChanged(PlayData data, PlayerState oldState, PlayerState newState) {
        super.onStateChanged(data, oldState, newState);
        // Without a container or an ad code nothing happens and pending stays true, so the video
        // plays with no ad and a later START can still ask for one.
        if (newState == PlayerState.START && pending && containerView != null && !TextUtils.isEmpty(adCode)) {
            // Cleared first, so later START changes of this video, such as a replay after the ad,
            // never request a second ad; only onReset sets it again.
            pending = false;
            PlayerControl control = controllerRef != null ? controllerRef.get() : null;
            if (control != null) {
                control.pause();
            }
            containerView.setVisibility(View.VISIBLE);
            // The listener is set before the request, so ending events raised by the request
            // itself, such as an empty ad, still reach onAdEnd.
            engine.setAdListener(endListener);
            engine.request((ViewGroup) containerView, adCode);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Re-arms the ad for the next video and drops the engine's current ad.
        pending = true;
        engine.reset();
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes what onStateChanged did: it hides the frame and resumes the video that was paused
     * there.
     */
    private void onAdEnd() {
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
        PlayerControl control = controllerRef != null ? controllerRef.get() : null;
        if (control != null) {
            control.resume();
        }
    }

    /**
     * Events that fire while the ad is still up (success, show, click, video start, pause, resume,
     * error) leave it showing; only the ending events call onAdEnd.
     */
    private final AdEventListener endListener = new AdEventListener() {
        @Override
        public void onSuccess(int type, boolean autoRender, JGAdEntity entity) {
        }

        @Override
        public void onError(int type, JGAdEntity entity, int errCode, String message) {
            onAdEnd();
        }

        @Override
        public void onRenderError(int type, JGAdEntity entity, int errCode, String message) {
            onAdEnd();
        }

        @Override
        public void onShow(int from, boolean autoRender, JGAdEntity entity) {
        }

        @Override
        public void onClick(int from, boolean autoRender, JGAdEntity entity) {
        }

        @Override
        public void onSkip(int from, boolean autoRender, JGAdEntity entity) {
            onAdEnd();
        }

        @Override
        public void onTimeOver(int from, boolean autoRender, JGAdEntity entity) {
            onAdEnd();
        }

        @Override
        public void onClose(int from, boolean autoRender, JGAdEntity entity) {
            onAdEnd();
        }

        @Override
        public void onAdEmpty(int from, boolean autoRender, JGAdEntity entity) {
            onAdEnd();
        }

        @Override
        public void onVideoStart(int from, boolean autoRender, JGAdEntity entity) {
        }

        @Override
        public void onVideoPause(int from, boolean autoRender, JGAdEntity entity) {
        }

        @Override
        public void onVideoResume(int from, boolean autoRender, JGAdEntity entity) {
        }

        /** A third-party pre-roll has no countdown: it ends with its video. */
        @Override
        public void onVideoComplete(int from, boolean autoRender, JGAdEntity entity) {
            onAdEnd();
        }

        @Override
        public void onVideoError(int from, boolean autoRender, JGAdEntity entity) {
        }
    };
}
