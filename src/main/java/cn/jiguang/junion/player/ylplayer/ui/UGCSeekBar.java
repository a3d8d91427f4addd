/*
 * Wraps a SeekBar with a drag hint showing current and total time, and two looks: a thin small
 * style while playing and a thicker normal style while dragging or paused. It listens to its own
 * inner SeekBar and forwards each callback to an optional outer listener, keeping a tracking flag
 * so external setProgress calls cannot move the thumb under a finger. One hideTask returns the bar
 * to the small style a fixed delay after a drag ends; pause, resume and a new drag cancel it. The
 * bar is shown and enabled only for durations over 30 seconds, and pause and resume do nothing
 * while it is disabled.
 */
package cn.jiguang.junion.player.ylplayer.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.scheduler.DelayedTask;
import cn.jiguang.junion.scheduler.DelayedTaskScheduler;
import cn.jiguang.junion.player.utils.TimeFormatter;

public class UGCSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener{

    private SeekBar seekBar;
    private View hintLayout;
    private TextView progressText;
    private TextView totalText;
    private boolean tracking = false;
    /**
     * Largest horizontal shift of the hint in pixels, reached when a drag covers the whole range.
     */
    private int hintRange = 50;

    private SeekBar.OnSeekBarChangeListener seekListener;

    private DelayedTask hideTask;

    public enum PlayState{
        PAUSE,
        RESUME
    }

    /**
     * Starts as RESUME, so the first pause applies and a resume without an earlier pause does
     * nothing.
     */
    private PlayState playState = PlayState.RESUME;

    public UGCSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public UGCSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.jg_ugc_player_seek, this);
        seekBar = findViewById(R.id.little_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        hintLayout = findViewById(R.id.rl_seek_hint);
        progressText = findViewById(R.id.ugc_seek_progress);
        totalText = findViewById(R.id.ugc_seek_total);
    }

    /**
     * 0 hides and 1 shows; any other value changes nothing.
     */
    private void setSeekBarVisible(int visible){
        if (visible == 0) {
            //隐藏seekbar
            hideSeekBar();
        } else if (visible == 1) {
            //显示seekbar
            showSeekBar();
        }
    }

    private void showSeekBar(){
        if (seekBar == null)return;
        // Showing resets to the small style, even if a drag or pause had applied the normal one.
        applySmallStyle();
        seekBar.setVisibility(VISIBLE);
        seekBar.setEnabled(true);
    }

    private void hideSeekBar(){
        if (seekBar == null)return;
        seekBar.setVisibility(GONE);
        seekBar.setEnabled(false);
    }

    public void setOnSeekListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Last duration applied; 0 after construction and after reset.
     */
    int maxProgress = 0;

    public void setMax(int max){
        // An equal duration returns early, so repeated data updates do not reset style or
        // visibility.
        if(max == maxProgress)return;
        maxProgress = max;
        // Example: a max of 45000 shows and enables the bar, while 30000 or less hides and
        // disables it.
        setSeekBarVisible(maxProgress > 30 * 1000 ? 1 : 0);//播放时长大于30秒，显示seekbar
        if (seekBar != null){
            seekBar.setMax(max);
        }
        if (totalText != null) {
            totalText.setText(TimeFormatter.format(max));
        }
    }

    public void setProgress(int progress){
        // Ignored while the user drags, so only the finger moves the thumb then.
        if (seekBar != null && !tracking) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * Thumb position when the current drag began; the hint shifts relative to it.
     */
    int touchStartProgress;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekListener != null){
            seekListener.onProgressChanged(seekBar, progress, fromUser);
        }
        if (progressText != null) {
            progressText.setText(TimeFormatter.format(progress));
        }
        if (fromUser) {
            // Example: start 10000, progress 40000, max 60000 and hintRange 50 give a shift of
            // 30000 * 50 / 60000 = 25 px; dragging back gives negative shifts, and only user moves
            // shift the hint.
            hintLayout.setTranslationX((progress - touchStartProgress) * hintRange * 1.0f / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The start position is captured before tracking is set and the outer listener runs.
        touchStartProgress = seekBar.getProgress();
        tracking = true;
        if (seekListener != null) {
            seekListener.onStartTrackingTouch(seekBar);
        }
        hintLayout.setVisibility(VISIBLE);
        if (hideTask != null) {
            // Cancelling keeps a pending small-style switch from firing mid-drag, and the normal
            // style is applied for the drag.
            hideTask.cancel();
        }
        applyNormalStyle();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (seekListener != null) {
            seekListener.onStopTrackingTouch(seekBar);
        }
        hintLayout.setVisibility(GONE);
        // The shift is cleared so the next drag starts from the hint's layout position.
        hintLayout.setTranslationX(0);

        scheduleHideHint();
    }

    private void scheduleHideHint(){
        if (hideTask != null){
            hideTask.cancel();
        }
        hideTask = DelayedTaskScheduler.instance.schedule(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                // After a delay of 3 * 1000 on the main dispatcher the bar returns to the small
                // style; playState is not changed.
                applySmallStyle();
            }
        }, 3*1000);
    }

    private void applySmallStyle(){
        if (seekBar == null)return;
        seekBar.setMinimumHeight(DensityUtil.dp2px(seekBar.getContext(),1));
        seekBar.setThumb(seekBar.getContext().getResources().getDrawable(R.drawable.jg_thumb_small));
        seekBar.setProgressDrawable(seekBar.getContext().getResources().getDrawable(R.drawable.jg_ugc_seekbar_bg_small));
    }

    private void applyNormalStyle(){
        if (seekBar == null)return;
        seekBar.setMinimumHeight(DensityUtil.dp2px(seekBar.getContext(),2));
        seekBar.setThumb(seekBar.getContext().getResources().getDrawable(R.drawable.jg_thumb_normal));
        // The old drawable's bounds are copied onto the new one so it draws in the same area;
        // applySmallStyle does not copy bounds.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(seekBar.getContext().getResources().getDrawable(R.drawable.jg_ugc_seekbar_bg_normal));
        seekBar.getProgressDrawable().setBounds(bounds);
    }

    public void pause(){
        // Repeated pauses return early, and a disabled bar, with a duration of 30 seconds or less,
        // keeps its style without recording the pause.
        if (playState == PlayState.PAUSE)return;
        if (seekBar != null && !seekBar.isEnabled())return;
        if (hideTask != null){
            hideTask.cancel();
        }
        applyNormalStyle();
        playState = PlayState.PAUSE;
    }

    public void resume(){
        if (playState == PlayState.RESUME)return;
        // As in pause, a disabled bar keeps its style and playState stays PAUSE.
        if (seekBar != null && !seekBar.isEnabled())return;
        if (hideTask != null){
            hideTask.cancel();
        }
        applySmallStyle();
        playState = PlayState.RESUME;
    }

    /**
     * Hides the bar and restores the small style and zero progress. maxProgress is cleared, so the
     * next setMax applies even with the same duration. The enabled flag is left untouched.
     */
    public void reset(){
        playState = PlayState.RESUME;
        maxProgress = 0;
        if (seekBar != null) {
            seekBar.setVisibility(GONE);
            applySmallStyle();
            setProgress(0);
        }
    }
}
