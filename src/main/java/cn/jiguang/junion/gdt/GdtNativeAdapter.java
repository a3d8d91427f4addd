/*
 * Loads a single unified native ad through the com.qq.e SDK and forwards its load, exposure,
 * click, error and video events to an AdEventListener, tagged with the AdBottom's alli value and
 * the entity given to load. load keeps the first returned ad in nativeAd and the entity in
 * adEntity. show must come after a successful load, because it does nothing while nativeAd is
 * null. The first show builds one NativeAdContainer holding a MediaView and the inflated
 * right-side layout and binds the ad to it; later calls only re-attach that same container. Video
 * start triggers the look animation, whose animator and delayed highlight task are shared fields
 * that startLookAnimation and destroy cancel.
 */
package cn.jiguang.junion.gdt;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.image.ImageLoader;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.AdBottom;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import cn.jiguang.junion.scheduler.DelayedTask;
import cn.jiguang.junion.scheduler.DelayedTaskScheduler;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdapter extends BaseAdAdapter {

    /**
     * First ad of the last successful load; null before loading, after an empty result, and after
     * destroy.
     */
    private NativeUnifiedADData nativeAd;
    /**
     * Created by the first show that finds nativeAd set, then reused; destroy detaches it from its
     * parent but keeps the reference.
     */
    private NativeAdContainer mContainer;
    /**
     * Entity from the latest load; show returns early while it is null, and the like toggle
     * changes its like state and count.
     */
    private JGAdEntity adEntity;
    /**
     * Pending highlight step and slide-in animator from startLookAnimation; both are cancelled
     * before a new run and by destroy.
     */
    private DelayedTask lookHighlightTask;
    private Animator lookAnimator;
    /**
     * Views found in the inflated layout by buildAdView; startLookAnimation runs only when both
     * are set.
     */
    private ViewGroup ad_look_container;
    private ViewGroup ll_animation;


    public GdtNativeAdapter(String appId) {
        super(appId);
    }

    @Override
    public void load(final AdEventListener listener, final AdBottom adBottom, final JGAdEntity adEntity, JGAdConstants.AdName adName, Context context) {
        // Without a listener no result can be reported, so the call only logs and returns.
        if (listener == null) {
            Logger.e("AD_GDT:", "listener can not be null");
            return;
        }
        // Probes for the SDK class by reflection so a missing SDK is reported as error 1002 rather
        // than failing when NativeUnifiedAD is constructed.
        try {
            Class.forName("com.qq.e.ads.nativ.NativeUnifiedAD");
        } catch (ClassNotFoundException e) {
            listener.onError(adBottom.getAlli(), adEntity, 1002, "has no gdt sdk");
            return;
        }
        // Stored before the request so show and the like toggle see this entity; the callbacks
        // themselves use the final parameter.
        this.adEntity = adEntity;
        NativeUnifiedAD gdtAd = new NativeUnifiedAD(context, appId, adBottom.getPsid(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // Only the first element is used, matching the single ad requested by loadData(1);
                // a null or empty list is reported as onAdEmpty.
                if (list != null && !list.isEmpty()) {
                    nativeAd = list.get(0);
                    // Success is reported before the video preload starts, so a cache failure
                    // reaches the listener as onVideoError after onSuccess.
                    listener.onSuccess(adBottom.getAlli(), false, adEntity);

                    nativeAd.preloadVideo(new VideoPreloadListener() {
                        @Override
                        public void onVideoCached() {
                        }

                        @Override
                        public void onVideoCacheFailed(int code, String msg) {
                            listener.onVideoError(adBottom.getAlli(), false, adEntity);
                        }
                    });

                    nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            listener.onShow(adBottom.getAlli(), false, adEntity);
                        }

                        @Override
                        public void onADClicked() {
                            listener.onClick(adBottom.getAlli(), false, adEntity);
                        }

                        @Override
                        public void onADError(AdError adError) {
                            listener.onError(adBottom.getAlli(), adEntity, 1002, "code:" + adError.getErrorCode() + "  msg:" + adError.getErrorMsg());
                        }

                        @Override
                        public void onADStatusChanged() {
                        }

                    });
                } else {
                    listener.onAdEmpty(adBottom.getAlli(), false, adEntity);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                listener.onError(adBottom.getAlli(), adEntity, 1002, "code:" + adError.getErrorCode() + "  msg:" + adError.getErrorMsg());
            }
        });
        gdtAd.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");
        gdtAd.setMinVideoDuration(5);
        gdtAd.setMaxVideoDuration(300);
        gdtAd.setVideoPlayPolicy(1);
        //设置视频播放器的承载容器是否使用模板渲染
        gdtAd.setVideoADContainerRender(1);

        // 加载1条广告
        gdtAd.loadData(1);
        Logger.d("AD_GDT:", "gdt native loading。。。");
    }

    @Override
    public void show(final AdBottom adBottom, final ViewGroup parent, AdEventListener listener) {
        // With no parent or no loaded entity there is nothing to show; it returns without any
        // listener callback.
        if (parent == null || adEntity == null) {
            return;
        }
        if (nativeAd != null) {
            nativeAd.setVideoMute(false);
            // The SDK binding runs only once per container; repeated show calls skip it and just
            // re-attach the existing view.
            if (mContainer == null) {
                mContainer = new NativeAdContainer(parent.getContext());
                MediaView mediaView = new MediaView(parent.getContext());
                mContainer.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // buildAdView inflates the text and icon layout into mContainer above the
                // MediaView; the title, description and icon views it returns become the clickable
                // areas passed to bindAdToView.
                ArrayList<View> clickableViews = buildAdView(nativeAd, mContainer);
                nativeAd.bindAdToView(parent.getContext(), mContainer, null, clickableViews);
                nativeAd.bindMediaView(mediaView, new VideoOption.Builder()
                        .setAutoPlayMuted(false)
                        .setEnableUserControl(false)
                        .setDetailPageMuted(false)
                        .setNeedCoverImage(true)
                        .setEnableDetailPage(true)
                        .setAutoPlayPolicy(1)
                        .build(), new NativeADMediaListener() {
                    @Override
                    public void onVideoInit() {
                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoLoaded(int videoDuration) {

                    }

                    @Override
                    public void onVideoReady() {
                    }

                    @Override
                    public void onVideoStart() {
                        // These media callbacks capture the listener given to the show call that
                        // built the container; later show calls with another listener do not
                        // change where they go.
                        listener.onVideoStart(adBottom.getAlli(), false, adEntity);
                        startLookAnimation();
                    }

                    @Override
                    public void onVideoPause() {
                        listener.onVideoPause(adBottom.getAlli(), false, adEntity);
                    }

                    @Override
                    public void onVideoResume() {
                        listener.onVideoResume(adBottom.getAlli(), false, adEntity);
                    }

                    @Override
                    public void onVideoCompleted() {
                        // 播放结束后重新播放
                        if (nativeAd != null) {
                            // Restarting makes playback loop, and onVideoComplete is still
                            // reported on every pass, so a listener sees one completion per loop.
                            nativeAd.startVideo();
                        }
                        listener.onVideoComplete(adBottom.getAlli(), false, adEntity);
                    }

                    @Override
                    public void onVideoStop() {
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        listener.onVideoError(adBottom.getAlli(), false, adEntity);
                    }

                    @Override
                    public void onVideoClicked() {
                        listener.onClick(adBottom.getAlli(), false, adEntity);
                    }
                });
            }

            // A view can have only one parent, and Android throws IllegalStateException when
            // adding a view that is still attached elsewhere, so it is first removed from any
            // other parent.
            if (mContainer.getParent() != null && mContainer.getParent() != parent) {
                ViewGroup vp = (ViewGroup) mContainer.getParent();
                vp.removeViewInLayout(mContainer);
            }
            parent.setVisibility(View.VISIBLE);
            // Keeps mContainer as the parent's first child: an empty parent just gets it added,
            // while a parent whose first child is something else, such as a placeholder, is
            // cleared first. If mContainer is already first, nothing changes.
            if (parent.getChildCount() == 0) {
                parent.addView(mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (parent.getChildAt(0) != mContainer) {
                parent.removeAllViewsInLayout();
                parent.addView(mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void pause(AdBottom adBottom) {
        // Both pause and resume act only once show has built the container, so calls before the
        // first show are ignored.
        if (nativeAd != null && mContainer != null) {
            nativeAd.pauseVideo();
        }
    }

    @Override
    public void resume(AdBottom adBottom) {
        if (nativeAd != null && mContainer != null) {
            nativeAd.resume();
            nativeAd.resumeVideo();
        }
    }

    @Override
    public void destroy(AdBottom adBottom) {
        // Releases the ad, then cancels the pending highlight and the animator so no later
        // callback touches views. Clearing the view references turns startLookAnimation into a
        // no-op.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (lookHighlightTask != null) {
            lookHighlightTask.cancel();
            lookHighlightTask = null;
        }
        if (lookAnimator != null) {
            lookAnimator.cancel();
            lookAnimator = null;
        }
        ad_look_container = null;
        ll_animation = null;

        // Detaches the container so the parent no longer shows the released ad.
        if (mContainer != null && mContainer.getParent() != null) {
            ViewGroup vp = (ViewGroup) mContainer.getParent();
            vp.removeViewInLayout(mContainer);
        }
        Logger.d("AD_GDT:", "gdt destroy");
    }

    /**
     * Fills the container with the advertiser name, description and icon, and returns those three
     * views as clickable. It also wires the like toggle and records the animation views for
     * startLookAnimation.
     */
    private ArrayList<View> buildAdView(NativeUnifiedADData ad, ViewGroup container) {
        String advName = ad.getTitle();
        String desc = ad.getDesc();
        String iconUrl = ad.getIconUrl();
        ArrayList<View> clickableViews = new ArrayList<>();
        // With a non-null root, inflate attaches the layout to container and returns container. So
        // customView is the container itself, and the lookups below search it.
        ViewGroup customView = (ViewGroup) View.inflate(container.getContext(), R.layout.jg_layout_native_right, container);
        TextView cpname = customView.findViewById(R.id.cpname);
        cpname.setText(advName);
        clickableViews.add(cpname);
        TextView tv_title = customView.findViewById(R.id.title);
        tv_title.setText(desc);
        clickableViews.add(tv_title);
        ImageView iconView = customView.findViewById(R.id.ic_head);
        ImageLoader.loadImage(iconView, iconUrl);
        clickableViews.add(iconView);

        // The count starts from the entity. Each tap flips isLike and moves the count by one, e.g.
        // 10 while not liked becomes 11 with the red heart, and a second tap returns to 10 with
        // the white heart.
        final TextView tv_like = customView.findViewById(R.id.tv_like);
        if (adEntity != null) {
            tv_like.setText(adEntity.getLikeCount() + "");
        }
        final ImageView ic_like = customView.findViewById(R.id.ic_like);
        final View ll_like = customView.findViewById(R.id.ll_like);
        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEntity != null) {
                    if (adEntity.isLike()) {
                        adEntity.setLike(false);
                        adEntity.setLikeCount(adEntity.getLikeCount() - 1);
                        ic_like.setImageResource(R.drawable.jg_icon_native_heart_white);
                    } else {
                        adEntity.setLike(true);
                        adEntity.setLikeCount(adEntity.getLikeCount() + 1);
                        ic_like.setImageResource(R.drawable.jg_icon_native_heart_red);
                    }
                    tv_like.setText(adEntity.getLikeCount() + "");
                }
            }
        });

        // Saved as fields so startLookAnimation, run from onVideoStart, can reach them after this
        // method returns.
        ad_look_container = customView.findViewById(R.id.ad_look_container);
        ll_animation = customView.findViewById(R.id.ll_animation);
        return clickableViews;
    }

    /**
     * Resets to a dim state (alpha 0.4, panel shifted 63dp down), then slides the panel up over
     * 1500 ms after a 2000 ms delay, ending at 3500 ms. At 5500 ms, 2000 ms after the slide ends,
     * it switches to full alpha and the yellow background. Calling it again restarts the sequence
     * from the dim state.
     */
    public void startLookAnimation() {
        if (ad_look_container == null || ll_animation == null) {
            return;
        }
        // The old animator is cancelled here and replaced below, so only the newest slide-in runs.
        if (lookAnimator != null) {
            lookAnimator.cancel();
        }
        if (lookHighlightTask != null) {
            lookHighlightTask.cancel();
            lookHighlightTask = null;
        }
        ad_look_container.setAlpha(0.4f);
        ad_look_container.setBackgroundResource(R.drawable.jg_native_look);
        ll_animation.setTranslationY(DensityUtil.dp2px(ll_animation.getContext(), 63));
        ll_animation.setTranslationX(0);

        if (ll_animation != null) {
            ll_animation.setVisibility(View.VISIBLE);
            ll_animation.setTranslationX(0);
            lookAnimator = ObjectAnimator.ofFloat(ll_animation, "translationY", new float[]{DensityUtil.dp2px(ll_animation.getContext(), 63), 0});
            lookAnimator.setDuration(1500);
            lookAnimator.setStartDelay(2000);
            lookAnimator.start();
        }
        //动画执行完毕，高亮
        if (ad_look_container != null) {
            lookHighlightTask = DelayedTaskScheduler.instance.postDelayed(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    // Clears the field first so a later destroy or restart does not cancel a task
                    // that has already run.
                    lookHighlightTask = null;
                    if (ad_look_container != null) {
                        ad_look_container.setAlpha(1f);
                        ad_look_container.setBackgroundResource(R.drawable.jg_native_look_yellow);
                    }
                }
            }, 5500L);
        }
    }
}
