package cn.jiguang.junion.jgad.engine;

import android.view.ViewGroup;

import cn.jiguang.junion.adapter2.BaseAdAdapter;
import cn.jiguang.junion.adapter2.SplashAdapter;
import cn.jiguang.junion.jgad.constant.JGAdConstants;

/**
 * The splash ad: an image with a skip countdown.
 */
public class SplashAdEngine extends BaseAdEngine {

    public SplashAdEngine() {
        super(JGAdConstants.AdName.SPLASH);
        // The ad fills its container (the screen).
        layoutSize = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public BaseAdAdapter createRenderer() {
        return new SplashAdapter(engineListener);
    }
}
