package cn.jiguang.junion.jgad;

import cn.jiguang.junion.jgad.entity.JGAdEntity;

/**
 * Events of one ad. from/type is the source (alli) the event comes from; the boolean tells own
 * rendering (true) from a third-party SDK's (false).
 */
public interface AdEventListener {

    void onSuccess(int type, boolean autoRender, JGAdEntity entity);

    /** Codes below 1100 let the engine try the next fallback ad; 1100 and above are final. */
    void onError(int type, JGAdEntity entity, int errCode, String message);

    void onRenderError(int type, JGAdEntity entity, int errCode, String message);

    void onShow(int from, boolean autoRender, JGAdEntity entity);

    void onClick(int from, boolean autoRender, JGAdEntity entity);

    void onSkip(int from, boolean autoRender, JGAdEntity entity);

    void onTimeOver(int from, boolean autoRender, JGAdEntity entity);

    void onClose(int from, boolean autoRender, JGAdEntity entity);

    void onAdEmpty(int from, boolean autoRender, JGAdEntity entity);

    void onVideoStart(int from, boolean autoRender, JGAdEntity entity);

    void onVideoPause(int from, boolean autoRender, JGAdEntity entity);

    void onVideoResume(int from, boolean autoRender, JGAdEntity entity);

    void onVideoComplete(int from, boolean autoRender, JGAdEntity entity);

    void onVideoError(int from, boolean autoRender, JGAdEntity entity);
}
