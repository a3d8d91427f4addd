package cn.jiguang.junion.thirdparty;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.AdBottom;
import cn.jiguang.junion.jgad.entity.JGAdEntity;

/**
 * A third-party SDK's fallback ad, as the ad engine drives it: load one for a fallback entry, render
 * it into a container, pass it a tap, and follow the page's pause, resume and destroy.
 */
public interface ThirdAdLoader {

    void load(AdEventListener listener, AdBottom adBottom, JGAdEntity adEntity, JGAdConstants.AdName adName, Context context);

    void render(AdBottom adBottom, ViewGroup parent, AdEventListener listener);

    void onClick(View view);

    void pause(AdBottom adBottom);

    void resume(AdBottom adBottom);

    void destroy(AdBottom adBottom);
}
