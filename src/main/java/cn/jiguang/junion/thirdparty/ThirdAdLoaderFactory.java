package cn.jiguang.junion.thirdparty;

import cn.jiguang.junion.gdt.GdtNativeAdapter;
import cn.jiguang.junion.gdt.GdtRewardVideoAdapter;
import cn.jiguang.junion.gdt.GdtSplashAdapter;
import cn.jiguang.junion.jgad.entity.AdBottom;

/**
 * Makes the loader for a fallback entry's SDK and ad kind (its alli), built with the entry's app id.
 * null means that SDK is not integrated, and the engine moves on to the next entry.
 */
public class ThirdAdLoaderFactory {

    /** The alli of GDT's native, splash and reward-video ads. */
    public static final int GDT_NATIVE = 2;
    public static final int GDT_SPLASH = 3;
    public static final int GDT_REWARD_VIDEO = 4;

    private static final ThirdAdLoaderFactory INSTANCE = new ThirdAdLoaderFactory();

    public static ThirdAdLoaderFactory getInstance() {
        return INSTANCE;
    }

    public ThirdAdLoader create(AdBottom adBottom) {
        switch (adBottom.getAlli()) {
            case GDT_NATIVE:
                return new GdtNativeAdapter(adBottom.getAppid());
            case GDT_SPLASH:
                return new GdtSplashAdapter(adBottom.getAppid());
            case GDT_REWARD_VIDEO:
                return new GdtRewardVideoAdapter(adBottom.getAppid());
            default:
                return null;
        }
    }
}
