/*
 * Process-wide holder of at most one Listener that every ad event goes to. setListener replaces
 * any earlier listener, and getListener returns null until one is set, so callers must check
 * before calling it. The field is volatile, so a listener set on one thread is seen by ad code
 * running on another.
 */
package cn.jiguang.junion.callback;

/**
 * The host's one listener for every ad event of every engine, told the page position, source,
 * request id and ad id of each.
 */
public class GlobalAdCallback {

    private static final GlobalAdCallback INSTANCE = new GlobalAdCallback();
    private volatile Listener listener;

    public static GlobalAdCallback getInstance() {
        return INSTANCE;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Passing null removes the current listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Every event passes position, alli, reqID and pid in that order; the two error events add a
     * code and a message before pid.
     */
    public interface Listener {
        void onSuccess(String position, int alli, String reqID, String pid);

        void onError(String position, int alli, String reqID, int code, String message, String pid);

        void onRenderError(String position, int alli, String reqID, int code, String message, String pid);

        void onShow(String position, int alli, String reqID, String pid);

        void onClick(String position, int alli, String reqID, String pid);

        void onSkip(String position, int alli, String reqID, String pid);

        void onTimeOver(String position, int alli, String reqID, String pid);

        void onClose(String position, int alli, String reqID, String pid);

        void onAdEmpty(String position, int alli, String reqID, String pid);

        void onVideoStart(String position, int alli, String reqID, String pid);

        void onVideoPause(String position, int alli, String reqID, String pid);

        void onVideoResume(String position, int alli, String reqID, String pid);

        void onVideoComplete(String position, int alli, String reqID, String pid);

        void onVideoError(String position, int alli, String reqID, String pid);
    }
}
