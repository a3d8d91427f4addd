package cn.jiguang.junion.player.ylplayer;

import cn.jiguang.junion.player.ylplayer.callback.OnPlayerCallBack;

/**
 * Player settings shared by every player: the app-wide play callback, how the video fills its
 * surface (0 whole video shown, 1 filled and cropped) and the short-video seek bar's bottom
 * padding in dp.
 */
public class JGPlayerConfig {

    private static final JGPlayerConfig CONFIG = new JGPlayerConfig();

    private OnPlayerCallBack playerCallBack;
    private int videoSurfaceModel = 0;
    private int seekBarBottomPadding = 0;

    public static JGPlayerConfig config() {
        return CONFIG;
    }

    public OnPlayerCallBack getPlayerCallBack() {
        return playerCallBack;
    }

    public int getVideoSurfaceModel() {
        return videoSurfaceModel;
    }

    public int getSeekBarBottomPadding() {
        return seekBarBottomPadding;
    }
}
