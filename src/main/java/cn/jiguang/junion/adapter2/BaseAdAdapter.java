/*
 * Binds an ad entity into a three-layer container inside a host view group and tracks whether that
 * container is on screen. bindAd resolves the render type and calls bindContainer, which finds or
 * creates the main container holding a third-party child (at index 0) and a direct child. It then
 * sends entities with a bottom to the engine's third SDK through renderBottom, and all others to
 * the subclass's renderInto plus a posted video-play attempt. Attach, detach and scroll callbacks
 * keep the shared location, attached, scrolling, shownOnScreen and exposed fields current, and
 * from them fire onShow, exposure reports and video playback. setAdEngine must run before bindAd,
 * because bindContainer, bindAd and the attach callback read the engine without a null check.
 */
package cn.jiguang.junion.adapter2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import cn.jiguang.junion.R;
import cn.jiguang.junion.click.AdClickHandler;
import cn.jiguang.junion.common.event.EventBus;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.engine.BaseAdEngine;
import cn.jiguang.junion.jgad.entity.AdState;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import cn.jiguang.junion.jgad.service.AdStyleResolver;
import cn.jiguang.junion.jgad.view.AdRelativeLayout;
import cn.jiguang.junion.reprotlib.ReportManager;
import cn.jiguang.junion.reprotlib.body.player.PlayData;
import cn.jiguang.junion.player.PlayerHelper;

public abstract class BaseAdAdapter implements View.OnAttachStateChangeListener,
        View.OnClickListener,
        ViewTreeObserver.OnScrollChangedListener {
    protected final String tag = "AD_ADAPTER";
    protected JGAdEntity adEntity;
    protected AdRelativeLayout mainContainer;
    protected AdRelativeLayout directContainer;
    protected AdRelativeLayout thirdContainer;
    protected BaseAdEngine adEngine;
    /**
     * -1 means no style has been resolved yet; bindAd sets it and destroy resets it.
     */
    protected int renderType = -1;
    /**
     * Set by the attach and detach callbacks; it gates video playback, onResume forwarding, player
     * release in onPause and exposure.
     */
    boolean attached = false;
    /**
     * Becomes true once checkExposure finds the container's vertical center on screen. It is
     * cleared when a different entity is bound or on destroy, and while it is true no further
     * onShow checks run.
     */
    boolean shownOnScreen = false;
    /**
     * Last on-screen pixel position of mainContainer as [x, y], filled by getLocationOnScreen in
     * onScrollChanged and in the delayed task after attach; all visibility checks use location[1].
     */
    protected int[] location = new int[2];
    protected boolean muted = false;
    private boolean scrolling = false;
    /**
     * Last exposure state reported, so only changes are reported.
     */
    protected boolean exposed = false;
    protected AdEventListener adListener;

    public BaseAdAdapter(AdEventListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Uses the engine's ad manager host when the engine, manager and host are all present.
     * Otherwise it falls back to directContainer's context cast to Activity, so that path needs
     * bindContainer to have run and an Activity context.
     */
    protected PlayerHelper getPlayerHelper() {
        return adEngine != null
                && adEngine.getAdManager() != null
                && adEngine.getAdManager().getHost() != null ?
                PlayerHelper.of(adEngine.getAdManager().getHost()) :
                PlayerHelper.of((Activity) directContainer.getContext());
    }


    /**
     * Looks up existing children by id before creating any, so binding again to the same parent
     * reuses the same layouts instead of stacking new ones. Each created layout matches the parent
     * when the engine's layout size is MATCH_PARENT and wraps its content otherwise.
     */
    public void bindContainer(ViewGroup container) {
        AdRelativeLayout mainContainer = container.findViewById(R.id.ad_main_container);
        if (mainContainer != null) {
            // Set first: a container already on screen is handed over with an attach at once.
            this.mainContainer = mainContainer;
            bindAttachListener(mainContainer);
        }

        if (mainContainer == null) {
            Logger.debug(tag, "create ad layout");
            mainContainer = new AdRelativeLayout(container.getContext());
            bindAttachListener(mainContainer);
            // Set before addView: a container already on screen hears the attach at once.
            this.mainContainer = mainContainer;
            if (adEngine.getLayoutSize() == ViewGroup.LayoutParams.MATCH_PARENT) {
                container.addView(mainContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                container.addView(mainContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        this.mainContainer = mainContainer;
        this.mainContainer.setId(R.id.ad_main_container);

        thirdContainer = this.mainContainer.findViewById(R.id.ad_third_container);
        if (thirdContainer == null) {
            thirdContainer = new AdRelativeLayout(container.getContext());
            RelativeLayout.LayoutParams params = null;
            if (adEngine.getLayoutSize() == ViewGroup.LayoutParams.MATCH_PARENT) {
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Index 0 puts the third-party layer below the direct container, which is added later
            // and so draws on top.
            this.mainContainer.addView(thirdContainer, 0, params);
        }
        thirdContainer.setId(R.id.ad_third_container);
        thirdContainer.setVisibility(View.VISIBLE);


        directContainer = this.mainContainer.findViewById(R.id.ad_direct_container);

        if (directContainer == null) {
            directContainer = new AdRelativeLayout(container.getContext());
            if (adEngine.getLayoutSize() == ViewGroup.LayoutParams.MATCH_PARENT) {
                this.mainContainer.addView(directContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                this.mainContainer.addView(directContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        directContainer.setId(R.id.ad_direct_container);
        // The direct layer starts hidden; bindAd, or the attach callback when the engine has
        // materials, makes it visible again.
        directContainer.setVisibility(View.GONE);
        directContainer.setOnClickListener(this);

        getPlayerHelper();
    }

    public AdRelativeLayout getMainContainer() {
        return mainContainer;
    }

    /**
     * The tag records which adapter listens on a container. A reused container drops the previous
     * adapter's listener, so only one adapter listens at a time. While the container is on screen,
     * the previous adapter hears a detach and this one an attach.
     */
    private void bindAttachListener(AdRelativeLayout container) {
        if (container.getTag(R.id.attach_listener) != this) {
            if (container.getTag(R.id.attach_listener) != null) {
                container.removeOnAttachStateChangeListener
                        (((View.OnAttachStateChangeListener) container.getTag(R.id.attach_listener)));
                if (container.isAttachedToWindow()) {
                    ((View.OnAttachStateChangeListener) container.getTag(R.id.attach_listener)).onViewDetachedFromWindow(container);
                }
            }
            container.addOnAttachStateChangeListener(this);
            container.setTag(R.id.attach_listener, this);
            if (container.isAttachedToWindow()) {
                onViewAttachedToWindow(container);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing is done after the engine is destroyed or before an entity is bound.
        if (adEngine == null || adEngine.getState() == AdState.DESTROY || adEntity == null) {
            return;
        }
        // Direct ads, meaning no third SDK or no bottom, notify the listener with true and are
        // opened by AdClickHandler; otherwise the click goes to the third SDK.
        if (adEngine.getThirdSdk() == null || adEntity == null
                || adEntity.getAdBottom() == null) {
            if (adListener != null) {
                adListener.onClick(adEntity.getAlli(), true, adEntity);
            }
            AdClickHandler.handle(v.getContext(), adEntity);
        } else {
            adEngine.getThirdSdk().onClick(v);
        }
    }

    public final void bindAd(ViewGroup parentView, JGAdEntity adData) {
        // Resolved before the containers are bound.
        renderType = AdStyleResolver.instance.resolve(adEngine.getAdName(), adData.getPid());
        bindContainer(parentView);
        if (mainContainer != null) {
            // a different ad has not been shown on screen yet
            if (this.adEntity != adData) {
                shownOnScreen = false;
            }
            this.adEntity = adData;

            // A show report goes out on every bind, whether or not the container is yet on screen.
            if(adEngine!=null&&adEngine.getAdPageConfig()!=null){
                ReportManager.getInstance().reportShow(adData.getPid(),
                        adEngine.getAdPageConfig().getPosition(),
                        adEngine.getPosition(),adData.getAdRequestBody().getReqID(),adData.getAlli(),0,"");
            }

            // Bottom path: the third layer is shown, and when the engine also has materials the
            // direct layer is rendered over it.
            if (adData.getAdBottom() != null) {
                renderBottom(adData, thirdContainer);
                directContainer.setVisibility(View.GONE);
                thirdContainer.setVisibility(View.VISIBLE);

                if (adEngine.hasMaterials()) {
                    directContainer.setVisibility(View.VISIBLE);
                    renderInto(directContainer, adData);
                }
                // renderBottom may already have moved the state; this covers a render it skipped.
                if (adEngine.getState() == AdState.SUCCESS) {
                    adEngine.setState(AdState.RENDER_SUCCESS);
                }
            } else {
                thirdContainer.setVisibility(View.GONE);
                directContainer.setVisibility(View.VISIBLE);

                renderInto(directContainer, adData);
                if (mainContainer != null) {
                    // Posted so playback is tried after the current main-thread message, once the
                    // rendered views may have a height; tryPlayVideo falls back to 200 px while it
                    // is still 0.
                    mainContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            tryPlayVideo(directContainer);
                        }
                    });
                    // Uses whatever location was last read; before any scroll or attach read it is
                    // [0, 0].
                    if (adListener != null && attached && !shownOnScreen) {
                        checkExposure();
                    }
                }
            }
            if (mainContainer != null && mainContainer.getChildCount() > 0) {
                // Every child of the main container, including both layers, gets the engine's
                // alignment rule.
                for (int i = 0; i < mainContainer.getChildCount(); i++) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContainer.getChildAt(i).getLayoutParams();
                    params.addRule(adEngine.getAlignRule());
                }
            }
        }
    }

    /**
     * The container counts as shown when its vertical center lies strictly between 0 and the
     * screen height. Example: y = -300 and height 800 give a center of 100, which is on screen.
     * onShow fires only while the state is SUCCESS and then moves it to RENDER_SUCCESS, so it
     * fires once for each successful load.
     */
    private void checkExposure() {
        if ((location[1] + mainContainer.getHeight() / 2) > 0 && (location[1] + mainContainer.getHeight() / 2) < DensityUtil.getScreenHeight(mainContainer.getContext())) {
            shownOnScreen = true;
            if (adEngine.getState() == AdState.SUCCESS) {
                adListener.onShow(adEntity.getAlli(), true, adEntity);
                adEngine.setState(AdState.RENDER_SUCCESS);
            }
        }
    }

    protected void renderBottom(JGAdEntity adData, ViewGroup parentView) {
        Logger.debug(tag, "rendering:" + (!adEngine.isRenderEnabled()) +
                "  " + isScrolling() + "  " + !adEngine.isAutoRender());
        // Early returns leave the state unchanged, so the engine can render this later through
        // renderPending.
        if (!adEngine.isRenderEnabled()) {
            return;
        }
        // While the position is changing, rendering waits unless auto-render is on.
        // notifyScrolling(false) calls renderPending to resume it.
        if (isScrolling() && !adEngine.isAutoRender()) {
            return;
        }

        if (parentView == null) {
            // Error code 2000 is sent for a missing parent.
            adListener.onRenderError(adData.getAlli(), adData, 2_000, "render bottom ,parent view can not be null");
            return;
        }

        if (adEngine.getThirdSdk() != null && adData.getAdBottom() != null) {
            adEngine.getThirdSdk().show(adData.getAdBottom(), parentView, adListener);
            adEngine.setState(AdState.RENDER_SUCCESS);
            Logger.debug(tag, "render success:" + adData.getPid());
        }

    }

    /**
     * Forwards to the third SDK only when an entity with a bottom, the engine and its SDK all
     * exist; otherwise it does nothing. resumeBottom and pauseBottom follow the same guard.
     */
    public void destroyBottom() {
        if (adEntity != null) {
            if (adEntity.getAdBottom() != null) {
                if (adEngine != null) {
                    if (adEngine.getThirdSdk() != null) {
                        adEngine.getThirdSdk().destroy(adEntity.getAdBottom());
                    }
                }
            }
        }
    }


    public void resumeBottom() {
        if (adEntity != null) {
            if (adEntity.getAdBottom() != null) {
                if (adEngine != null) {
                    if (adEngine.getThirdSdk() != null) {
                        adEngine.getThirdSdk().resume(adEntity.getAdBottom());

                    }
                }
            }
        }
    }


    public void pauseBottom() {
        if (adEntity != null) {
            if (adEntity.getAdBottom() != null) {
                if (adEngine != null) {
                    if (adEngine.getThirdSdk() != null) {
                        adEngine.getThirdSdk().pause(adEntity.getAdBottom());

                    }
                }
            }
        }
    }

    /**
     * Draws direct (non-bottom) content; bindAd calls it with directContainer.
     */
    public abstract void renderInto(ViewGroup parentView, JGAdEntity adData);

    public final void setAdEngine(BaseAdEngine adEngine) {
        this.adEngine = adEngine;
    }

    @CallSuper
    public void destroy() {
        // Runs only while bound, so a second call does nothing.
        if (mainContainer != null) {
            Logger.info(tag, "adapter destroy");
            // Runs before adEntity is cleared, because it reads the entity's bottom.
            destroyBottom();

            thirdContainer.removeAllViews();
            thirdContainer.setVisibility(View.GONE);

            directContainer.removeAllViews();
            directContainer.setVisibility(View.GONE);

            // Must come before directContainer is nulled, since getPlayerHelper may fall back to
            // that container's context.
            getPlayerHelper().release(adEntity);
            adEntity = null;

            renderType = -1;
            shownOnScreen = false;
            exposed = false;

            mainContainer = null;
            directContainer = null;
            thirdContainer = null;
        }
    }

    @CallSuper
    public void onResume() {
        // A detached adapter stays paused even when the host resumes.
        if (attached) {
            resumeBottom();
            if (adEntity != null) {
                getPlayerHelper().resume(adEntity);
            }
        }
    }

    @CallSuper
    public void onPause() {
        pauseBottom();

        if (adEntity != null) {
            getPlayerHelper().pause(adEntity);
            // A paused adapter that is also off the window gives up its player.
            if (!attached) {
                getPlayerHelper().release(adEntity);
            }
        }

    }

    /**
     * Plays the first material's video when the container straddles the screen's horizontal
     * midline. Example: screen height 2000 gives a midline of 1000; y = 900 with height 0, taken
     * as 200, gives a bottom of 1100 > 1000, so it plays. The height comes from the passed view,
     * but y comes from mainContainer.
     */
    protected void tryPlayVideo(View view) {
        if (!attached) {
            return;
        }
        if (view == null) {
            return;
        }
        int height = view.getHeight();
        if (height == 0) {
            height = 200;
        }

        int screenHeight = DensityUtil.getScreenHeight(view.getContext());

        if (location[1] < screenHeight / 2 &&
                (location[1] + height) > screenHeight / 2) {
             if(adEntity!=null){
                if(adEntity.getMaterials()!=null&&!adEntity.getMaterials().isEmpty()){
                    if(!TextUtils.isEmpty(adEntity.getMaterials().get(0).getVideoUrl())){
                        //content may has own video view
                        View rootLayout = view.findViewById(R.id.layout_ad_player);
                        if(rootLayout!=null){
                            getPlayerHelper().play(adEntity, muted, rootLayout, adListener, this);
                        }else{
                            getPlayerHelper().play(adEntity, muted, view, adListener, this);
                        }
                    }
                }

            }
        }
    }

    /**
     * "scrolling" is true while the position changes and false 80 ms after it stops. Listeners hear
     * only transitions, but exposure is rechecked on every call.
     */
    void updateScrolling(boolean scrolling) {
        // XOR is true only when the value changes.
        if (this.scrolling ^ scrolling) {
            this.scrolling = scrolling;
            notifyScrolling(this.scrolling);
        }
        // The exposure check runs on every call, not only on transitions.
        checkExposureState();
    }

    public boolean isScrolling() {
        return scrolling;
    }

    void notifyScrolling(boolean scrolling) {
        if (adEngine != null) {
            // Only the end of scrolling triggers renderPending, which resumes renders that
            // renderBottom skipped while scrolling.
            if (!scrolling) {
                adEngine.renderPending();
            }
        }
    }

    /**
     * Exposed means bound, an engine with a page config, attached, and the vertical center
     * strictly within the screen, using the same test as checkExposure.
     */
    private void checkExposureState() {
        boolean exposure = false;
        if (mainContainer == null
                || adEngine == null
                ||adEngine.getAdPageConfig()==null
                ||!attached || (location[1] + mainContainer.getHeight() / 2) <= 0 || (location[1] + mainContainer.getHeight() / 2) >=
                DensityUtil.getScreenHeight(mainContainer.getContext())) {
            exposure = false;
        } else {
            exposure = true;
        }
        if (exposed ^ exposure) {
            this.exposed = exposure;
            // Subclasses hear the change before it is reported.
            onExposureChanged(exposed);
            if (adEngine != null && mainContainer != null) {
                // The report sends 0 when the ad becomes exposed and 1 when it stops being
                // exposed.
                ReportManager.getInstance().reportExposure(adEngine.getAdID(),
                        adEngine.getAdPageConfig().getPosition(),
                        adEngine.getPosition(), adEngine.getReqID(), this.exposed ? 0 : 1);
            }
        }


    }

    @Override
    public void onScrollChanged() {
        int lastX = location[0];
        int lastY = location[1];

        if (mainContainer != null) {
            mainContainer.getLocationOnScreen(location);
            tryPlayVideo(directContainer);

            int currentX = location[0];
            int currentY = location[1];

            // Every call pushes back the single pending task. Scrolling is therefore cleared only
            // after 80 ms with no callbacks; callbacks at 0, 30 and 60 ms clear it at about 140
            // ms.
            mainContainer.removeCallbacks(scrollCheckTask);
            mainContainer.postDelayed(scrollCheckTask, 80);
            if (lastX != currentX || lastY != currentY) {
                // position changed: the flag stays set until scrollCheckTask runs
                updateScrolling(true);
                mainContainer.removeCallbacks(scrollCheckTask);
                mainContainer.postDelayed(scrollCheckTask, 80);
            }


            if (adListener != null && adEntity != null) {
                // The onShow check repeats on scroll until the ad has been seen once.
                if (!shownOnScreen) {
                    checkExposure();
                }
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks can cancel the pending run.
     */
    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            updateScrolling(false);
        }
    };

    @CallSuper
    @Override
    public void onViewAttachedToWindow(View v) {
        attached = true;
        adEngine.onResume();
        // Registered while attached and unregistered on detach.
        EventBus.getInstance().register(this);

        // Uses the location saved before this attach, which may be stale; the delayed task below
        // reads a fresh one.
        if (adListener != null && adEntity != null) {
            if (!shownOnScreen) {
                checkExposure();
            }
        }

        if (adEngine.hasMaterials() && directContainer != null) {
            directContainer.setVisibility(View.VISIBLE);
        }

        if (mainContainer != null) {
            mainContainer.getViewTreeObserver().addOnScrollChangedListener(this);
            // After 100 ms the layout has had time to place the container, so its position is read
            // and exposure is rechecked. The null check covers a destroy that runs before the task
            // does.
            mainContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainContainer != null) {
                        mainContainer.getLocationOnScreen(location);
                        checkExposureState();
                    }
                }
            }, 100);
        }
    }

    @CallSuper
    @Override
    public void onViewDetachedFromWindow(View v) {
        // With attached false, the exposure check below reports the ad as no longer exposed if it
        // was exposed.
        attached = false;
        adEngine.onPause();
        EventBus.getInstance().unregister(this);

        // v, not mainContainer: destroy may have cleared it while the container was attached.
        v.getViewTreeObserver().removeOnScrollChangedListener(this);
        checkExposureState();
    }

    public void onHide() {

    }

    public void onShow() {

    }

    /**
     * Called from checkExposureState on each exposure transition; empty by default.
     */
    protected void onExposureChanged(boolean exposed) {

    }

    public JGAdEntity getAdEntity() {
        return adEntity;
    }

    /**
     * Empty by default; PreRollAdapter overrides it.
     */
    public void onPlayProgress(JGAdEntity ad, PlayData playData) {

    }
}
