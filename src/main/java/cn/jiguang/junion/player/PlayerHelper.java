package cn.jiguang.junion.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import cn.jiguang.junion.adapter2.BaseAdAdapter;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import cn.jiguang.junion.player.ylplayer.JGPlayerView;
import cn.jiguang.junion.player.ylplayer.PlayerCallbackAdapter;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.player.ylplayer.PlayerStateListener;

/**
 * Plays ad videos in one activity: one player per ad, in the view the ad gives it. The player's
 * states go to the ad's listener as video events, its progress to the ad's adapter.
 */
public class PlayerHelper {

    private static final Map<Activity, PlayerHelper> HELPERS = new WeakHashMap<>();
    private final Map<JGAdEntity, JGPlayerView> players = new IdentityHashMap<>();

    public static PlayerHelper of(Activity activity) {
        PlayerHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new PlayerHelper();
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    /**
     * Plays the first material's video inside view (a ViewGroup), or goes on with the ad's player
     * if it has one. The player offers no volume control, so muted is not applied.
     */
    public void play(final JGAdEntity entity, boolean muted, View view, final AdEventListener listener, final BaseAdAdapter adapter) {
        JGPlayerView player = players.get(entity);
        if (player != null) {
            player.resume();
            return;
        }
        player = new JGPlayerView(view.getContext());
        players.put(entity, player);
        ((ViewGroup) view).addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        player.setOnPlayerStateChanged(new PlayerStateListener() {
            @Override
            public void onStateChanged(JGPlayerView player, PlayerState oldState, PlayerState newState) {
                if (newState == PlayerState.START) {
                    listener.onVideoStart(entity.getAlli(), true, entity);
                } else if (newState == PlayerState.PAUSE) {
                    listener.onVideoPause(entity.getAlli(), true, entity);
                } else if (newState == PlayerState.RESUME) {
                    listener.onVideoResume(entity.getAlli(), true, entity);
                } else if (newState == PlayerState.COMPLETE) {
                    listener.onVideoComplete(entity.getAlli(), true, entity);
                } else if (newState == PlayerState.ERROR) {
                    listener.onVideoError(entity.getAlli(), true, entity);
                }
            }
        });
        player.setPlayerCallback(new PlayerCallbackAdapter() {
            @Override
            public void onProgress(JGPlayerView player, long current, long total) {
                adapter.onPlayProgress(entity, player.getPlayData());
            }
        });
        player.setDataSource(entity.getMaterials().get(0).getVideoUrl(), null);
        player.start();
    }

    public void pause(JGAdEntity entity) {
        JGPlayerView player = players.get(entity);
        if (player != null) {
            player.pause();
        }
    }

    public void resume(JGAdEntity entity) {
        JGPlayerView player = players.get(entity);
        if (player != null) {
            player.resume();
        }
    }

    /** Stops the ad's player and takes it out of its view. */
    public void release(JGAdEntity entity) {
        JGPlayerView player = players.remove(entity);
        if (player != null) {
            player.release();
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
        }
    }
}
