/*
 * Stands in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer, the player library the
 * player engine checks for: here it hands on to the platform's MediaPlayer under that name.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class IjkMediaPlayer extends MediaPlayer {
}
