package cn.jiguang.junion.ag;

import cn.jiguang.junion.player.ylplayer.JGPlayerView;

/**
 * What a control layer may do to the play it is bound to.
 */
public interface PlayerControl {

    /** The player now playing, or null. */
    JGPlayerView getPlayer();

    void pause();

    void resume();

    void retry();

    boolean enterFullScreen();

    boolean exitFullScreen();
}
