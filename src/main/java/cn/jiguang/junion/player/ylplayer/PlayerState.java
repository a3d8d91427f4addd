package cn.jiguang.junion.player.ylplayer;

/**
 * The player's states in the order a play moves through them; callers compare {@link #value}.
 */
public enum PlayerState {
    RESET(0),
    PREPARING(1),
    PREPARED(2),
    START(3),
    PAUSE(4),
    RESUME(5),
    COMPLETE(6),
    STOP(7),
    ERROR(8),
    RELEASE(9);

    public final int value;

    PlayerState(int value) {
        this.value = value;
    }
}
