package cn.jiguang.junion.player.ylplayer.ui;

import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.junion.ag.PlayerControl;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.reprotlib.body.player.PlayData;

/**
 * A control layer drawn over a player: it is bound to what controls the player, follows the
 * player's states and data, and is found in its container by its view id.
 */
public interface PlayerController {

    PlayerController bindPlayer(PlayerControl control);

    View getView();

    /** Makes the controller's view for the container; the caller adds it. */
    View attach(ViewGroup parent);

    int getControllerId();

    void onStateChanged(PlayData data, PlayerState oldState, PlayerState newState);

    void onDataChanged(PlayData data);

    void setBottomOffset(int offset);

    /** The player area was tapped. */
    void onTap();

    void show();

    void hide();

    void showBuffering();

    void hideBuffering();

    void onFullScreen();

    void onExitFullScreen();

    /** A new play begins on the player. */
    void onReset();
}
