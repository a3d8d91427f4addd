package cn.jiguang.junion.player.ylplayer.callback;

/**
 * A page's (or the app's) view of play events: which page, which video and which play.
 */
public interface OnPlayerCallBack {

    void onStart(String pageType, String videoId, String playId);

    void onPause(String pageType, String videoId, String playId);

    void onResume(String pageType, String videoId, String playId);

    void onComplete(String pageType, String videoId, String playId);

    void onLoopComplete(String pageType, String videoId, String playId, int loopCount);

    void onStop(String pageType, String videoId, String playId);

    void onError(String pageType, String videoId, String playId);

    void onStuckStart(String pageType, String videoId, String playId);

    void onStuckEnd(String pageType, String videoId, String playId);
}
