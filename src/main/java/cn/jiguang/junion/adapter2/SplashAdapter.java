/*
 * Renders a splash ad: the first material's image fills the direct container with center-crop
 * scaling, and a badge shows a 5-second countdown with a skip label. A click on the badge fires
 * onSkip at any time and destroys the engine. When the countdown reaches 0, onTimeOver fires and
 * the engine is destroyed. With no materials, a render error is reported with the direct source
 * and code 2000. The countdown is cancelled on pause, restarted from the remaining seconds on
 * resume, and stopped by destroy.
 */
package cn.jiguang.junion.adapter2;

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
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.JGAdEntity;

public class SplashAdapter extends BaseAdAdapter {
    /**
     * Seconds left; 0 after destroy, which stops onResume from restarting.
     */
    private int remainingSeconds;
    /**
     * The countdown always starts from this value.
     */
    private int skipSeconds = 5;
    private TextView totalTimeText;
    private DelayedTask countdownTask;


    public SplashAdapter(AdEventListener listener) {
        super(listener);
    }

    @Override
    public void renderInto(ViewGroup parentView, JGAdEntity adData) {
        if (parentView == null) {
            return;
        }
        parentView.removeAllViewsInLayout();
        parentView.setVisibility(View.VISIBLE);
        RelativeLayout mediaLayout = null;
        if (adData.getMaterials() != null && !adData.getMaterials().isEmpty()) {
            // createMediaLayout never returns null, so any non-empty material list gets the badge,
            // even without an image.
            mediaLayout = createMediaLayout(parentView, adData);
        }
        if (mediaLayout != null) {
            parentView.addView(mediaLayout);
            addCountdownView(mediaLayout);
        } else {
            adListener.onRenderError(JGAdConstants.SOURCE_DIRECT, adData, 2_000,"splash render error,please check mt config");
        }
    }

    /**
     * Only the first material's image is used; with no image URL the layout stays empty apart from
     * the badge added later.
     */
    private RelativeLayout createMediaLayout(ViewGroup parentView, JGAdEntity adData) {
        RelativeLayout layout = new RelativeLayout(parentView.getContext());
        JGAdEntity.Material material = adData.getMaterials().get(0);
        if (!TextUtils.isEmpty(material.getImgUrl())) {
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(layout.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView, imageParams);
            ImageLoader.load(imageView, material.getImgUrl());
        } else {
            Logger.debug(tag, "没有广告素材，渲染失败 has no image");
        }
        return layout;
    }

    private void addCountdownView(RelativeLayout mediaLayout) {
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dp2px(mediaLayout.getContext(), 10);
        adLayoutParams.setMargins(0, margin, margin, 0);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View view = LayoutInflater.from(mediaLayout.getContext()).inflate(R.layout.jg_ad_layout_pre, mediaLayout, false);
        mediaLayout.addView(view, adLayoutParams);
        totalTimeText = view.findViewById(R.id.ad_total_time);
        TextView skipTimeText = view.findViewById(R.id.ad_skip_time);
        // Unlike the pre-roll badge, this text is fixed and skipping is allowed at once.
        skipTimeText.setText("跳过");
        startCountdown(skipSeconds);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is true when no third-party layer is visible.
                adListener.onSkip(
                        adEntity.getAlli(),
                        thirdContainer == null || thirdContainer.getVisibility() == View.GONE,
                        adEntity);
                adEngine.onDestroy();
            }
        });
    }

    private void startCountdown(int seconds) {
        remainingSeconds = seconds;
        totalTimeText.setText(remainingSeconds + "s");
        // Cancelling the previous task keeps a single countdown running.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = DelayedTaskScheduler.instance.schedule(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                remainingSeconds--;
                totalTimeText.setText(remainingSeconds + "s");
                // When the countdown reaches 0, onTimeOver fires and the engine is destroyed, but
                // only while the task has not been cleared.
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
        // Zeroing prevents onResume from starting a new countdown after destroy.
        remainingSeconds = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task is cancelled only while time remains; onResume starts a new one from
        // remainingSeconds.
        if (countdownTask != null && remainingSeconds > 0) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (remainingSeconds > 0) {
            startCountdown(remainingSeconds);
        }
    }
}
