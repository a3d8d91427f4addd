package cn.jiguang.junion.thirdparty;

import cn.jiguang.junion.jgad.entity.AdBottom;

/**
 * Makes the loader for a fallback entry's SDK (its alli). null means that SDK is not integrated,
 * and the engine moves on to the next entry.
 */
public class ThirdAdLoaderFactory {

    private static final ThirdAdLoaderFactory INSTANCE = new ThirdAdLoaderFactory();

    public static ThirdAdLoaderFactory getInstance() {
        return INSTANCE;
    }

    /** No third-party SDK is integrated yet. */
    public ThirdAdLoader create(AdBottom adBottom) {
        return null;
    }
}
