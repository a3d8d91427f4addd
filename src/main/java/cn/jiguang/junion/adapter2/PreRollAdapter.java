/*
 * Renders a pre-roll ad into the direct container: a cover image for the first material, or an
 * empty layout, with a countdown and skip badge in the top-right corner. The total time comes from
 * the config's video_total, or 15 s if it is below 1. The skip delay comes from front_skip, or 5
 * s. Progress callbacks can replace the total with what is left of the player's video. A task on
 * the main dispatcher decrements both counters; when the total reaches 0, onTimeOver fires and the
 * engine is destroyed. onPause cancels the task and onResume restarts it from the counters that
 * remain.
 */
package cn.jiguang.junion.adapter2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.junion.R;
import cn.jiguang.junion.image.ImageLoader;
import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.scheduler.DelayedTask;
import cn.jiguang.junion.scheduler.DelayedTaskScheduler;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import cn.jiguang.junion.reprotlib.body.player.PlayData;

public class PreRollAdapter extends BaseAdAdapter {
    /**
     * Seconds left in the ad; 0 after destroy, which stops onResume from restarting the countdown.
     */
    private int remainingSeconds;
    /**
     * Seconds until skipping is allowed; it may go negative, which still counts as allowed.
     */
    private int skipSeconds;
    private TextView totalTimeText;
    private TextView skipTimeText;
    private DelayedTask countdownTask;

    public PreRollAdapter(AdEventListener listener) {
        super(listener);
    }

    @Override
    public void renderInto(ViewGroup parentView, JGAdEntity adData) {
        if (parentView == null) {
            return;
        }
        // Clears the previous ad's views before the new content is added.
        parentView.removeAllViewsInLayout();
        parentView.setVisibility(View.VISIBLE);
        RelativeLayout mediaLayout = null;
        if (adData.getMaterials() != null && !adData.getMaterials().isEmpty()) {
            mediaLayout = createMediaLayout(parentView, adData);
        }
        // An empty layout still carries the countdown badge when there is no usable material.
        if (mediaLayout == null) {
            mediaLayout = new RelativeLayout(parentView.getContext());
        }
        parentView.addView(mediaLayout);
        if (thirdContainer != null) {
            thirdContainer.setBackgroundColor(Color.WHITE);
        }
        // The config objects are read without null checks, so every entity reaching here needs
        // them.
        addCountdownView(mediaLayout, adData.getExtraData().getConf().getVideo_total(), adData.getExtraData().getConf().getFront_skip());
    }

    /**
     * With a video URL, the cover image is added only if an image URL exists, and the layout is
     * returned even if empty; playback later fills the direct container. Without a video URL, an
     * image is required, otherwise null is returned. The image height is 9/16 of the screen width:
     * 1080 gives 607.
     */
    private RelativeLayout createMediaLayout(ViewGroup parentView, JGAdEntity adData) {
        RelativeLayout layout = new RelativeLayout(parentView.getContext());
        JGAdEntity.Material material = adData.getMaterials().get(0);
        String videoUrl = material.getVideoUrl();
        ImageView imageView = null;
        if(videoUrl!=null){
            if(!TextUtils.isEmpty(material.getImgUrl())){
                imageView = new ImageView(layout.getContext());
            }
            if (imageView != null) {
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth(parentView.getContext()) * 9 / 16);
                layout.addView(imageView, imageParams);
                ImageLoader.load(imageView, material.getImgUrl());
            }
        } else {
            if (!TextUtils.isEmpty(material.getImgUrl())) {
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth(parentView.getContext()) * 9 / 16);
                imageView = new ImageView(layout.getContext());
                layout.addView(imageView, imageParams);
                ImageLoader.load(imageView, material.getImgUrl());
            } else {
                Logger.debug(tag, "没有广告素材，渲染失败 has no image");
                return null;
            }
        }

        return layout;
    }

    @Override
    public void onPlayProgress(JGAdEntity ad, PlayData playData) {
        super.onPlayProgress(ad, playData);
        // With no configured total, the countdown follows what is left of the player's video in
        // ms, on every progress callback. A duration of 0 or less (not known) leaves the running
        // countdown, which started at 15 s. A duration of 30_500 at progress 500 gives 30.
        if(ad.getExtraData().getConf().getVideo_total()<1 && playData.duration > 0){
            remainingSeconds = (int) ((playData.duration - playData.progress) / 1000);
        }
    }

    private void addCountdownView(RelativeLayout mediaLayout, int videoTotal, int frontSkip) {
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dp2px(mediaLayout.getContext(), 10);
        // 10 dp of top and right margin keeps the badge off the corner.
        adLayoutParams.setMargins(0, margin, margin, 0);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View view = LayoutInflater.from(mediaLayout.getContext()).inflate(R.layout.jg_ad_layout_pre, mediaLayout, false);
        mediaLayout.addView(view, adLayoutParams);
        totalTimeText = view.findViewById(R.id.ad_total_time);
        skipTimeText = view.findViewById(R.id.ad_skip_time);
        // Example: video_total 0 and front_skip 3 start the countdown at 15 s with a 3 s skip
        // delay.
        startCountdown(videoTotal < 1 ? 15 : videoTotal, frontSkip < 1 ? 5 : frontSkip);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the skip delay has run out.
                if (skipSeconds <= 0) {
                    // onSkip fires only while a countdown task exists, but the engine is destroyed
                    // either way.
                    if (countdownTask != null) {
                        adListener.onSkip(adEntity.getAlli(),
                                thirdContainer == null || thirdContainer.getVisibility() == View.GONE,
                                adEntity);
                    }
                    adEngine.onDestroy();
                }
            }
        });
    }

    private void startCountdown(int videoTotal, int frontSkip) {
        remainingSeconds = videoTotal;
        skipSeconds = frontSkip;
        totalTimeText.setText(remainingSeconds + "s");

        // Once skipping is allowed, the number is dropped and only the label text remains.
        String skipStr = skipSeconds <= 0? "" : Integer.toString(skipSeconds);
        skipTimeText.setText(String.format("%s  关闭广告", skipStr));
        // Cancelling the previous task keeps a single countdown running.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = DelayedTaskScheduler.instance.schedule(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                remainingSeconds--;
                skipSeconds--;
                totalTimeText.setText(remainingSeconds + "s");

                // Each run decrements both counters and refreshes both texts.
                String skipStr = skipSeconds <= 0? "" : Integer.toString(skipSeconds);
                skipTimeText.setText(String.format("%s  关闭广告", skipStr));

                if (remainingSeconds <= 0) {
                    if (countdownTask != null) {
                        adListener.onTimeOver(adEntity.getAlli(),
                                thirdContainer == null || thirdContainer.getVisibility() == View.GONE,
                                adEntity);
                        adEngine.onDestroy();
                    }
                }
            }
        }, 990);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        remainingSeconds = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // At 0 the task is left in place; otherwise it is cancelled, and onResume rebuilds it.
        if (countdownTask != null && remainingSeconds > 0) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (remainingSeconds > 0) {
            // Both counters continue from where the pause left them.
            startCountdown(remainingSeconds, skipSeconds);
        }
    }
}
