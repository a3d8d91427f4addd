package cn.jiguang.junion.ui.configs;

/**
 * What the host app sets for the library's video pages.
 */
public class FeedConfig {

    private static final FeedConfig instance = new FeedConfig();

    private OnRelateVideoListener onRelateVideoListener;

    public static FeedConfig getInstance() {
        return instance;
    }

    public OnRelateVideoListener getOnRelateVideoListener() {
        return onRelateVideoListener;
    }

    /** Told when the user opens a related video on the detail page. */
    public void setOnRelateVideoListener(OnRelateVideoListener onRelateVideoListener) {
        this.onRelateVideoListener = onRelateVideoListener;
    }

    public interface OnRelateVideoListener {
        void onRelateClick(String videoId);
    }
}
