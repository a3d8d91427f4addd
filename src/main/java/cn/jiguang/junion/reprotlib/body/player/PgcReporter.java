package cn.jiguang.junion.reprotlib.body.player;

/**
 * Play reports of long videos (feed and detail pages).
 */
public class PgcReporter extends PlayReporter {

    public PgcReporter() {
        super("pgc");
    }
}
