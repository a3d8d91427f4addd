package cn.jiguang.junion.player.ylplayer;

/**
 * PGC: long landscape videos shown whole; UGC: short portrait videos that fill the player.
 */
public enum PlayerStyle {
    STYLE_PGC,
    STYLE_UGC
}
