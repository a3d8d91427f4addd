package cn.jiguang.junion.reprotlib.body.player;

/**
 * Play reports of short videos (the little-video page).
 */
public class UgcReporter extends PlayReporter {

    public UgcReporter() {
        super("ugc");
    }
}
