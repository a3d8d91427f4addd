package cn.jiguang.junion.player.ylplayer;

/**
 * What a player reports besides its states; every method does nothing until overridden.
 */
public class PlayerCallbackAdapter {

    /** MediaPlayer info, e.g. 3 when the first frame renders. */
    public void onInfo(JGPlayerView player, int what, int extra) {
    }

    /** Buffering started (true) or ended (false) while playing. */
    public void onStuck(JGPlayerView player, boolean isOn) {
    }

    public void onError(JGPlayerView player, int what, int extra) {
    }

    /** A looping play reached the end and starts over. */
    public void onLoopComplete(JGPlayerView player) {
    }

    public void onSeekStart(JGPlayerView player) {
    }

    public void onSeekComplete(JGPlayerView player) {
    }

    /** Current position and duration in ms, while playing. */
    public void onProgress(JGPlayerView player, long current, long total) {
    }
}
