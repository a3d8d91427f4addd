package cn.jiguang.junion.player.ylplayer;

import cn.jiguang.junion.data.entity.Play;

/**
 * The answer of a play request, given on the main thread.
 */
public interface PlayCallback {

    void onSuccess(Play play);

    void onFailure(String error);
}
