/*
 * Minimal overlay for short videos: a play icon shown only while paused and a UGCSeekBar driven by
 * the player's updates. Callbacks post their view changes to the view's message queue instead of
 * changing views directly, so they may be called off the UI thread and still apply in order. Drag
 * start and end are announced on the EventBus as SeekTrackingEvent(true) and
 * SeekTrackingEvent(false), with the seek sent to the player on release between the two. The base
 * class forwards each callback to the child before the post.
 */
package cn.jiguang.junion.player.ylplayer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.event.EventBus;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.ah.SeekTrackingEvent;
import cn.jiguang.junion.player.ylplayer.JGPlayerConfig;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.reprotlib.body.player.PlayData;

public class LittlePlayerUi extends BasePlayerUi {

    private View playIcon;
    private UGCSeekBar seekBar;

    @Override
    protected View createView(ViewGroup parent) {
        // Inflated without a parent; the caller of attach adds it.
        containerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jg_little_player_ui,null);
        playIcon = containerView.findViewById(R.id.play_icon);
        seekBar = containerView.findViewById(R.id.little_video_progress);

        // UGCSeekBar forwards its inner SeekBar's callbacks here; progress changes need no
        // handling because UGCSeekBar updates its own labels.
        seekBar.setOnSeekListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EventBus.getInstance().post(new SeekTrackingEvent(true));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (controllerRef != null && controllerRef.get() != null && controllerRef.get().getPlayer() != null){
                    controllerRef.get().getPlayer().seekTo(seekBar.getProgress());
                }
                // The end event is posted after the seek, and also when no player is bound, so
                // every start event is followed by an end event.
                EventBus.getInstance().post(new SeekTrackingEvent(false));
            }
        });

        return containerView;
    }

    @Override
    public void onStateChanged(final PlayData data, PlayerState oldState, final PlayerState newState) {
        super.onStateChanged(data, oldState, newState);
        // Before createView there is no view to post to, so the state is dropped and not replayed
        // later.
        if (containerView == null)return;
        containerView.post(new Runnable() {
            @Override
            public void run() {
                // PAUSE shows the icon and switches the bar to its larger paused style, RESUME
                // switches it back; other states hide the icon but leave the bar's style, so a
                // state after PAUSE other than RESUME keeps the paused style.
                if (newState == PlayerState.PAUSE){
                    if (playIcon != null) {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null){
                        seekBar.pause();
                    }
                }else{
                    if (playIcon != null) {
                        playIcon.setVisibility(View.INVISIBLE);
                    }
                    if (newState == PlayerState.RESUME && seekBar != null) {
                        seekBar.resume();
                    }
                }
            }
        });
    }

    @Override
    public void onDataChanged(final PlayData data){
        super.onDataChanged(data);
        if (seekBar != null){
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    // setMax does nothing for an unchanged duration and shows or hides the bar by
                    // the 30-second rule in UGCSeekBar; setProgress is skipped while the user
                    // drags.
                    seekBar.setMax((int) data.duration);
                    seekBar.setProgress((int) data.progress);
                }
            });
        }
    }

    /**
     * Buffering is not shown in this UI.
     */
    @Override
    public void showBuffering(){
    }

    @Override
    public void hideBuffering(){
    }

    @Override
    public int getControllerId() {
        return R.id.controller_ugc;
    }

    @Override
    public void onReset() {
        // After the child is reset, the bar is hidden and reset, and the icon goes GONE rather
        // than INVISIBLE until the next state change sets it.
        super.onReset();
        if (containerView != null){
            containerView.post(new Runnable() {
                @Override
                public void run() {
                    if (seekBar != null){
                        seekBar.reset();
                    }
                    if (playIcon != null) {
                        playIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setBottomOffset(int offset) {
        super.setBottomOffset(offset);
        if (seekBar != null){
            // Bottom padding is the configured seek-bar padding converted by dp2px, plus offset
            // added as given in pixels.
            seekBar.setPadding(0,0,0,DensityUtil.dp2px(seekBar.getContext(), JGPlayerConfig.config().getSeekBarBottomPadding())+ offset);
        }
    }
}
