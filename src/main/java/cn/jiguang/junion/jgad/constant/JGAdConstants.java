package cn.jiguang.junion.jgad.constant;

/**
 * Names the own-ad positions go by, and the source number of own (direct) ads.
 */
public class JGAdConstants {

    /** The alli of an ad served by the own ad API rather than a third-party SDK. */
    public static final int SOURCE_DIRECT = 202;

    /** An ad position kind; value is the page name in the ad page config. */
    public enum AdName {
        SPLASH("splash"),
        PRE_ROLL("pre_roll");

        public final String value;

        AdName(String value) {
            this.value = value;
        }
    }
}
