/*
 * Feed-style overlay: a tap on the surface toggles a control bar that hides itself after a delay,
 * with a play/pause icon, a draggable seek bar, elapsed and total times, a title, and separate
 * buffering, completion and error panels. Clicks on these widgets call into the bound
 * PlayerControl or its player, and the player reports back through onStateChanged and
 * onDataChanged, which choose the icon, panels and progress shown. The seeking flag and hideTask
 * are shared by the seek listener, the tap handler and the state callbacks, so a drag is not
 * overwritten by progress updates and the bar is not hidden mid-drag. setTitlePadding must be
 * called before attach to take effect.
 */
package cn.jiguang.junion.player.ylplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.scheduler.DelayedTask;
import cn.jiguang.junion.scheduler.DelayedTaskScheduler;
import cn.jiguang.junion.player.utils.TimeFormatter;
import cn.jiguang.junion.player.ylplayer.PlayerState;
import cn.jiguang.junion.reprotlib.body.player.PlayData;

import java.util.UUID;

public class FeedPlayerUi extends BasePlayerUi {

    private ImageView playIcon;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private TextView titleView;
    private View controlsContainer;
    private TextView playTimeText;
    private TextView totalTimeText;
    private View bufferContainer;

    private View doneContainer;
    private View errorContainer;

    /**
     * Duration last written to totalTimeText; lets onDataChanged skip reformatting an unchanged
     * duration, and is set to 0 on STOP or RESET so the next nonzero duration is written again.
     */
    private long lastDuration;

    /**
     * Pending auto-hide of the control bar; replaced on each reschedule and cancelled while the
     * user drags.
     */
    private DelayedTask hideTask;

    private ImageView expandButton;
    private ImageView backButton;
    private View backLabel;

    /**
     * Whether the back button and label stay visible outside full screen; read when the view is
     * built and when full screen exits.
     */
    private boolean showBack = false;
    /**
     * Left padding of the title, passed through DensityUtil.dp2px in createView.
     */
    private int titleLeftPadding = 0;

    public FeedPlayerUi setTitlePadding(int titlePadding){
        titleLeftPadding = titlePadding;
        return this;
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Inflated without a parent; the view returned through attach is added to a parent by its
        // caller.
        containerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jg_feed_player_ui,null);
        playIcon = containerView.findViewById(R.id.play_icon);
        progressBar = containerView.findViewById(R.id.video_progress);
        seekBar = containerView.findViewById(R.id.progress_bar);
        titleView = containerView.findViewById(R.id.video_title);
        titleView.setPadding(DensityUtil.dp2px(titleView.getContext(),titleLeftPadding),0,0,0);
        controlsContainer = containerView.findViewById(R.id.ui_container);
        playTimeText = containerView.findViewById(R.id.play_time);
        totalTimeText = containerView.findViewById(R.id.total_time);
        backButton = containerView.findViewById(R.id.ic_back);
        backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        backLabel = containerView.findViewById(R.id.ic_back_text);
        // The label copies the button's visibility so both appear or hide together.
        backLabel.setVisibility(backButton.getVisibility());
        View doneLayout = containerView.findViewById(R.id.play_done_re_layout);
        bufferContainer = containerView.findViewById(R.id.buffer_container);
        doneContainer = containerView.findViewById(R.id.container_done);
        errorContainer = containerView.findViewById(R.id.container_error);

        expandButton = containerView.findViewById(R.id.btn_expand);

        // A click on the overlay that no child view consumes toggles the controls through onTap.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for progress set in onDataChanged alike, so the elapsed
                // label follows PlayData.progress during playback.
                playTimeText.setText(TimeFormatter.format(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Setting seeking stops onDataChanged from moving the thumb under the finger; the
                // player is paused and the pending hide dropped so the bar stays up for the whole
                // drag.
                seeking = true;
                if (controllerRef != null && controllerRef.get() != null && controllerRef.get().getPlayer() != null){
                    controllerRef.get().getPlayer().pause();
                }
                if (hideTask != null){
                    hideTask.cancel();
                    hideTask = null;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (controllerRef != null && controllerRef.get() != null && controllerRef.get().getPlayer() != null){
                    // The seek is sent only on release, to the thumb position; seeking is then
                    // cleared and the hide countdown restarted.
                    controllerRef.get().getPlayer().seekTo(seekBar.getProgress());
                }
                seeking = false;
                scheduleHideControls();
            }
        });

        // The thin progress bar starts hidden and is shown once the player reports PREPARING.
        progressBar.setVisibility(View.GONE);
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerRef != null && controllerRef.get() != null && controllerRef.get().getPlayer() != null){
                    // Before replay, the shared PlayData gets a new random play id and its start
                    // and update times are set to the current uptime, marking the replay as a new
                    // play.
                    controllerRef.get().getPlayer().getPlayData().playId = UUID.randomUUID().toString();
                    controllerRef.get().getPlayer().getPlayData().startTime = SystemClock.uptimeMillis();
                    controllerRef.get().getPlayer().getPlayData().updateTime = SystemClock.uptimeMillis();
                    controllerRef.get().getPlayer().replay();
                }
            }
        });

        View errRetryTextView = containerView.findViewById(R.id.player_err_retry_text);
        errRetryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerRef != null && controllerRef.get() != null){
                    // The error panel is hidden at once rather than waiting for a state callback;
                    // the retry goes through the controller, not the player.
                    errorContainer.setVisibility(View.GONE);
                    controllerRef.get().retry();
                }
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerRef != null && controllerRef.get() != null && controllerRef.get().getPlayer() != null){
                    // Only PAUSE counts as paused, so from any other state a tap pauses; the icon
                    // is set here at once and again by onStateChanged when the new state arrives.
                    if (controllerRef.get().getPlayer().getState() == PlayerState.PAUSE){
                        controllerRef.get().resume();
                        playIcon.setImageResource(R.drawable.jg_mp_ic_center_pause);
                    }else{
                        controllerRef.get().pause();
                        playIcon.setImageResource(R.drawable.jg_mp_ic_center_play);
                    }
                    scheduleHideControls();
                }
            }
        });

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerRef != null && controllerRef.get() != null && controllerRef.get().getPlayer() != null){
                    // The tag is written by onFullScreen and onExitFullScreen; a missing tag
                    // counts as not full screen, so the first tap enters full screen.
                    if (expandButton.getTag(R.id.jg_full_state) != null && (boolean)expandButton.getTag(R.id.jg_full_state)){
                        controllerRef.get().exitFullScreen();
                    }else{
                        controllerRef.get().enterFullScreen();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the controller reports that it did not leave full screen, the tap acts as a
                // back press on the hosting Activity; with a non-Activity context nothing happens.
                if (!controllerRef.get().exitFullScreen()) {
                    Context context = backButton.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
            }
        });

        return containerView;
    }

    /**
     * Restarts the auto-hide countdown: any pending task is cancelled first, so repeated taps push
     * the hide back instead of stacking tasks; after a delay of 4 * 1000 on the main dispatcher
     * only the control bar is hidden.
     */
    private void scheduleHideControls(){
        if (hideTask != null){
            hideTask.cancel();
            hideTask = null;
        }
        hideTask = DelayedTaskScheduler.instance.schedule(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                controlsContainer.setVisibility(View.GONE);
            }
        }, 4 * 1000);
    }

    @Override
    public void onStateChanged(PlayData data, PlayerState oldState, PlayerState newState) {
        super.onStateChanged(data, oldState, newState);
        // playIcon is null until createView runs; the child has already been notified by super.
        if (playIcon == null)return;
        if (newState == PlayerState.PAUSE){
            playIcon.setImageResource(R.drawable.jg_mp_ic_center_play);
        }else{
            playIcon.setImageResource(R.drawable.jg_mp_ic_center_pause);
        }

        // STOP and RESET clear both time labels and lastDuration and hide the progress bar until
        // the next PREPARING.
        if (newState == PlayerState.STOP || newState == PlayerState.RESET){
            playTimeText.setText("00:00");
            totalTimeText.setText("00:00");
            lastDuration = 0;
            progressBar.setVisibility(View.GONE);
        }

        // The buffering panel is shown only for PREPARING; any other state hides it, so buffering
        // shown by another caller is cleared on the next state change.
        if(newState == PlayerState.PREPARING){
            progressBar.setVisibility(View.VISIBLE);
            showBuffering();
        }else{
            hideBuffering();
        }

        // The completion and error panels each match one state: COMPLETE shows the done panel and
        // hides the error panel, and a move to any other non-error state hides both.
        if(newState == PlayerState.COMPLETE){
            doneContainer.setVisibility(View.VISIBLE);
        }else{
            doneContainer.setVisibility(View.GONE);
        }

        if (newState == PlayerState.ERROR){
            errorContainer.setVisibility(View.VISIBLE);
        }else{
            errorContainer.setVisibility(View.GONE);
        }

        // On RELEASE the pending hide is cancelled so it does not change the controls after
        // release.
        if (newState == PlayerState.RELEASE){
            if (hideTask != null){
                hideTask.cancel();
            }
        }
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch of the seek bar.
     */
    private boolean seeking = false;

    @Override
    public void onDataChanged(PlayData data){
        super.onDataChanged(data);
        if (progressBar != null){
            // Duration and progress are cast to int for both bars; the progress bar keeps moving
            // during a drag while the seek bar holds the finger's position.
            progressBar.setMax((int) data.duration);
            progressBar.setProgress((int) data.progress);
            if (!seeking ) {
                seekBar.setMax((int) data.duration);
                seekBar.setProgress((int) data.progress);
            }
            titleView.setText(data.title);
        }
        // Example: durations 60000, 60000, 90000 in a row write the total label twice, on the
        // first and third updates.
        if(totalTimeText != null && lastDuration != data.duration){
            lastDuration = data.duration;
            totalTimeText.setText(TimeFormatter.format((int) data.duration));
        }
    }



    @Override
    public void onTap() {
        // Taps are ignored while the completion or error panel is up, so the controls cannot be
        // toggled over them; a null doneContainer means the view is not built yet.
        if (doneContainer == null || doneContainer.getVisibility() == View.VISIBLE || errorContainer.getVisibility() == View.VISIBLE){
            return;
        }
        // Showing starts the auto-hide countdown; hiding by tap leaves any pending task, which
        // only sets GONE again.
        if (controlsContainer.getVisibility() == View.GONE) {
            controlsContainer.setVisibility(View.VISIBLE);
            scheduleHideControls();
        } else {
            controlsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        if (containerView != null){
            containerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (containerView != null){
            containerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBuffering(){
        if (bufferContainer != null){
            bufferContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBuffering(){
        if (bufferContainer != null){
            bufferContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFullScreen() {
        super.onFullScreen();
        if (expandButton == null)return;
        expandButton.setTag(R.id.jg_full_state, true);
        expandButton.setImageResource(R.drawable.jg_mp_ic_shrink);
        backButton.setVisibility(View.VISIBLE);
        backLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onExitFullScreen() {
        super.onExitFullScreen();
        if (expandButton == null)return;
        expandButton.setTag(R.id.jg_full_state, false);
        expandButton.setImageResource(R.drawable.jg_mp_ic_expand);
        // With showBack set, the back controls stay visible after leaving full screen.
        if (!showBack) {
            backButton.setVisibility(View.GONE);
            backLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getControllerId() {
        return R.id.pgc_controller;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Reset also restores the non-full-screen look; onExitFullScreen forwards to the child as
        // well, so the child gets onReset followed by onExitFullScreen.
        onExitFullScreen();
        if (progressBar != null){
            progressBar.setProgress(0);
        }
        if (seekBar != null){
            seekBar.setProgress(0);
        }
        // The controls are hidden directly; a pending hide task stays scheduled.
        if (controlsContainer != null){
            controlsContainer.setVisibility(View.GONE);
        }
    }
}
