package cn.jiguang.junion.player.ylplayer;

/**
 * Told each time a player moves from one state to another.
 */
public interface PlayerStateListener {

    void onStateChanged(JGPlayerView player, PlayerState oldState, PlayerState newState);
}
