package cn.jiguang.junion.jgad.engine;

import android.view.ViewGroup;

import cn.jiguang.junion.adapter2.BaseAdAdapter;
import cn.jiguang.junion.adapter2.PreRollAdapter;
import cn.jiguang.junion.jgad.constant.JGAdConstants;

/**
 * The pre-roll ad shown before a video: its material with a countdown and a close after a wait.
 */
public class PreRollAdEngine extends BaseAdEngine {

    public PreRollAdEngine() {
        super(JGAdConstants.AdName.PRE_ROLL);
        // The ad fills its container (the player).
        layoutSize = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public BaseAdAdapter createRenderer() {
        return new PreRollAdapter(engineListener);
    }
}
