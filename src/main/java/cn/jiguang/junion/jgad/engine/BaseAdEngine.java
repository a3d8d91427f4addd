/*
 * Runs one ad slot, named by an AdName, through request, fallback, rendering and teardown. request
 * binds a renderer to the caller's root view and sends a direct request through the one
 * AdRequester shared by all engines. Error codes below 1100 send the slot down a weighted chain of
 * third-party "bottom" ads instead. The private engineListener receives events from the requester,
 * the renderer and third-party loaders. It updates state and adEntity, passes each event to the
 * caller's adListener and to GlobalAdCallback, and reports it. preRequest holds drawing back until
 * renderAd() is called, and reset tears down while keeping the caller's listener.
 */
package cn.jiguang.junion.jgad.engine;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import cn.jiguang.junion.adapter2.BaseAdAdapter;
import cn.jiguang.junion.callback.GlobalAdCallback;
import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.common.util.RandomUtil;
import cn.jiguang.junion.dispatch.TaskExecutor;
import cn.jiguang.junion.jgad.AdConfigManager;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.AdBottom;
import cn.jiguang.junion.jgad.entity.AdBottomConfig;
import cn.jiguang.junion.jgad.entity.AdIDConfig;
import cn.jiguang.junion.jgad.entity.AdPageConfig;
import cn.jiguang.junion.jgad.entity.AdState;
import cn.jiguang.junion.jgad.entity.JGAdEntity;
import cn.jiguang.junion.jgad.manager.AdManager;
import cn.jiguang.junion.jgad.report.AdReporter;
import cn.jiguang.junion.jgad.request.AdRequestBody;
import cn.jiguang.junion.jgad.request.AdRequester;
import cn.jiguang.junion.jgad.view.AdContainer;
import cn.jiguang.junion.reprotlib.ReportManager;
import cn.jiguang.junion.thirdparty.ThirdAdLoader;
import cn.jiguang.junion.thirdparty.ThirdAdLoaderFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseAdEngine implements IJGAdEngine {
    protected final String logTag = "AD_ENGINE";
    /**
     * Chosen lazily by getAdID or getAdIdConfig as the first entry of the page config's id list,
     * unless setAdIdConfig set one first. Neither onDestroy nor reset clears it.
     */
    protected AdIDConfig idConfig;
    protected AdPageConfig pageConfig;
    protected AdEventListener adListener;
    protected JGAdConstants.AdName adName;
    /**
     * Static, so every engine sends direct requests through the same instance. getRequester
     * creates it on first use.
     */
    private static AdRequester sharedRequester;
    /**
     * Exposed only through getLayoutSize. Nothing in this class reads it.
     */
    protected int layoutSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Exposed only through getAlignRule. Nothing in this class reads it.
     */
    protected int alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
    /**
     * Volatile because listener callbacks and request calls both read and write it. Code compares
     * state.value numerically, so any value at or above SUCCESS means a usable result is held.
     */
    protected volatile AdState state = AdState.RESET;
    /**
     * Nothing in this class changes it. onSuccess reads it to decide whether to draw at once.
     */
    protected boolean autoRender = true;
    /**
     * 输入引擎渲染激活
     */
    private boolean renderEnabled = true;
    /**
     * Weak, so the engine does not keep the host view alive. It is set to null by onDestroy and
     * applyAdName, and the render paths treat null as "nothing to draw into".
     */
    protected WeakReference<ViewGroup> rootView;
    protected WeakReference<AdManager> adManagerRef;
    /**
     * Slot index passed to every ReportManager call and readable through getPosition.
     */
    private int position = 0;
    /**
     * Loader created by the most recent third-party attempt. onDestroy drops it.
     */
    private ThirdAdLoader thirdSdk;
    /**
     * When set, hasMaterials reports true whatever adEntity holds.
     */
    protected boolean forceLoaded = false;
    /**
     * Request id of the last direct request body. It is also used when reporting third-party
     * requests, and onDestroy sets it to null.
     */
    private String reqID = "";
    /**
     * Starts as MATCH_PARENT, which is negative. requestThirdParty treats any value of zero or
     * less as unset and works out a dp width instead.
     */
    protected int adWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Last entity received by onSuccess, onError or onRenderError. request re-renders it instead
     * of asking again, and onDestroy clears it.
     */
    private JGAdEntity adEntity;
    /**
     * Created lazily by createRenderer. onDestroy destroys it but keeps the reference, so a later
     * request or renderAd reuses the same object.
     */
    BaseAdAdapter renderer;
    /**
     * Created once per engine and kept across reset. The requester, the renderer and third-party
     * loaders all report into it.
     */
    AdEventListener engineListener;


    /**
     * applyAdName loads the page config for the name, creates the internal listener and sets the
     * state to RESET.
     */
    public BaseAdEngine(JGAdConstants.AdName adName) {
        applyAdName(adName);
    }

    public void setAdManager(AdManager adManager) {
        adManagerRef = new WeakReference<>(adManager);
    }

    public AdManager getAdManager() {
        return adManagerRef == null ? null : adManagerRef.get();
    }

    /**
     * Shared by the constructor and reset. It reloads the page config and drops the root view. The
     * null check in createEngineListener keeps the existing listener.
     */
    private void applyAdName(JGAdConstants.AdName adName) {
        this.rootView = null;
        this.adName = adName;
        loadPageConfig(this.adName.value);
        createEngineListener();
        setState(AdState.RESET);
    }

    /**
     * Leaves pageConfig null when the manager has no config for the name. Most paths below check
     * for that.
     */
    protected void loadPageConfig(String adName) {
        this.pageConfig = AdConfigManager.getInstance().getPageConfig(adName);
    }

    @Override
    public AdPageConfig getAdPageConfig() {
        return pageConfig;
    }

    /**
     * Returns "-999" when no id config can be found. Otherwise it returns the mtid of the chosen
     * config, picking the first listed config on first use.
     */
    @Override
    public String getAdID() {
        String adId = "-999";
        if (idConfig == null && pageConfig != null && pageConfig.getIdConfigs() != null && !pageConfig.getIdConfigs().isEmpty()) {
            idConfig = pageConfig.getIdConfigs().get(0);
        }
        if (idConfig != null) {
            adId = idConfig.getMtid();
        }
        return adId;
    }

    /**
     * Same lazy pick as getAdID, but it goes through setAdIdConfig and returns the config itself.
     * The result can be null.
     */
    public AdIDConfig getAdIdConfig() {
        if (idConfig == null && pageConfig != null && pageConfig.getIdConfigs() != null && !pageConfig.getIdConfigs().isEmpty()) {
            setAdIdConfig(pageConfig.getIdConfigs().get(0));
        }
        return idConfig;
    }

    /**
     * Changes which id config getAdID and pickBottomAd use. It returns the engine so calls can be
     * chained.
     */
    public IJGAdEngine setAdIdConfig(AdIDConfig idConfig) {
        this.idConfig = idConfig;
        return this;
    }

    /**
     * True when forceLoaded is set, or when the last entity has at least one material.
     */
    public boolean hasMaterials() {
        return forceLoaded || (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty());
    }

    @Override
    public IJGAdEngine setPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public boolean isAutoRender() {
        return autoRender;
    }

    @Override
    public String getAdName() {
        return adName.value;
    }


    /**
     * The default renderer draws nothing. It is built with engineListener, so render events reach
     * the same handlers as request events.
     */
    public BaseAdAdapter createRenderer() {
        return new BaseAdAdapter(engineListener) {
            @Override
            public void renderInto(ViewGroup container, JGAdEntity entity) {

            }
        };
    }

    /**
     * Lets a subclass accept one onSuccess whose pid differs from getAdID(). onSuccess clears the
     * flag after accepting a result.
     */
    protected void setAwaitingResult(boolean awaitingResult) {
        this.awaitingResult = awaitingResult;
    }

    private boolean awaitingResult;

    /**
     * The null check makes repeat calls, such as the one made during reset, keep the first
     * listener.
     */
    private void createEngineListener() {
        if (engineListener != null) return;
        engineListener = new AdEventListener() {
            // SUCCESS is set before rendering, because renderAd only draws while the state is
            // exactly SUCCESS. A result for a pid other than the current ad id is dropped, unless
            // awaitingResult is set. In that case it is accepted once, and the flag is cleared.
            // A dropped result leaves the state RESET, so a later request is not refused.
            @Override
            public void onSuccess(int type, boolean autoRender, JGAdEntity entity) {
                Logger.d(logTag, "request success,id:" + entity.getPid());
                if (!entity.getPid().equals(getAdID()) && !awaitingResult) {
                    setState(AdState.RESET);
                    return;
                }
                setState(AdState.SUCCESS);
                awaitingResult = false;
                adEntity = entity;
                if (adListener != null) {
                    adListener.onSuccess(type, autoRender, entity);
                }
                if (GlobalAdCallback.getInstance().getListener() != null) {
                    GlobalAdCallback.getInstance().getListener().onSuccess(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), entity.getPid());
                }
                if (pageConfig != null) {
                    ReportManager.getInstance().reportRequestResult(entity.getPid(), entity.getAlli(), pageConfig.getPosition(), position, entity.getAdRequestBody().getReqID(), 0, "");
                }
                Logger.e(logTag, "autoRender = " + BaseAdEngine.this.autoRender + "  render.isScrolled() = " + (renderer != null && renderer.isScrolling()));
                // Renders right away when autoRender is on, or when there is no renderer yet (a
                // request without a root view) or it is not currently playing.
                if (BaseAdEngine.this.autoRender || renderer == null || !renderer.isScrolling()) {
                    renderAd(entity);
                }
            }

            // Codes below 1100 count as recoverable. The failure is reported and the next bottom
            // ad is tried. Codes of 1100 and above, such as 1100 when no bottom is left or 9001
            // for a missing pid, end the chain: the caller is told and the state becomes ERROR.
            @Override
            public void onError(int type, JGAdEntity entity, int errCode, String message) {
                Logger.e(logTag, "request error,name:" + adName.value + " code:" + errCode + "  msg:" + message + " source:" + type + " pid:" + entity.getPid());
                // Stored before the fallback runs, because requestThirdParty passes adEntity to
                // the loader.
                adEntity = entity;
                if (errCode < 1100) {
                    if (pageConfig != null) {
                        ReportManager.getInstance().reportRequestResult(entity.getPid(), entity.getAlli(), pageConfig.getPosition(), position, entity.getAdRequestBody().getReqID(), 1, errCode + message);
                    }
                    // The entity keeps the bottom ad tried last, so pickBottomAd resumes after it.
                    // Example: a loader that is not present yields 1099, which is below 1100, so
                    // the next bottom is tried. This repeats until none is left, which yields the
                    // final 1100.
                    BaseAdEngine.this.requestThirdParty(entity);
                } else {
                    if (adListener != null) {
                        adListener.onError(type, entity, errCode, message);
                    }
                    if (GlobalAdCallback.getInstance().getListener() != null) {
                        GlobalAdCallback.getInstance().getListener().onError(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), errCode, message, entity.getPid());
                    }
                    setState(AdState.ERROR);


                }
            }

            // The caller's listener is notified before onDestroy, because onDestroy clears
            // adListener.
            @Override
            public void onRenderError(int type, JGAdEntity jgAdEntity, int errCode, String message) {
                Logger.e(logTag, "render error,name:" + adName.value + " code:" + errCode + "  msg:" + message + " source:" + type + " pid:" + jgAdEntity.getPid());
                if (adListener != null) {
                    adListener.onRenderError(type, jgAdEntity, errCode, message);
                }
                if (GlobalAdCallback.getInstance().getListener() != null) {
                    GlobalAdCallback.getInstance().getListener().onRenderError(pageConfig != null ? pageConfig.getPosition() : "", jgAdEntity.getAlli(), jgAdEntity.getAdRequestBody().getReqID(), errCode, message, jgAdEntity.getPid());
                }
                if (getAdPageConfig() != null) {
                    ReportManager.getInstance().reportRender(jgAdEntity.getPid(), getAdPageConfig().getPosition(), getPosition(), jgAdEntity.getAdRequestBody().getReqID(), jgAdEntity.getAlli(), 1, message);
                }
                // onDestroy sets DESTROY and clears adEntity. The two lines after it then set the
                // state to ERROR and restore the entity, so a later onDestroy call runs its
                // teardown again.
                onDestroy();
                setState(AdState.ERROR);
                adEntity = jgAdEntity;
            }

            // Listeners hear about the show at once. The size capture and show reports are posted
            // to the main dispatcher, where the renderer's container is read.
            @Override
            public void onShow(final int from, final boolean autoRender, final JGAdEntity entity) {
                Logger.d(logTag, "ad show,id:" + entity.getPid() + "  " + position + "    alli:" + entity.getAlli());
                if (adListener != null) {
                    adListener.onShow(from, autoRender, entity);
                }
                if (GlobalAdCallback.getInstance().getListener() != null) {
                    GlobalAdCallback.getInstance().getListener().onShow(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), entity.getPid());
                }
                TaskExecutor.instance.execute(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is measured or reported unless a renderer has a main container.
                        if (renderer != null && renderer.getMainContainer() != null) {
                            applyViewSize(entity, renderer.getMainContainer());
                            if (pageConfig != null) {
                                ReportManager.getInstance().reportShow(entity.getPid(), pageConfig.getPosition(), position, entity.getAdRequestBody().getReqID(), entity.getAlli());
                            }
                            AdReporter.getInstance().reportShow(entity);
                        }
                    }
                });
            }

            // Touch coordinates are copied in before any report, so the click report carries them.
            @Override
            public void onClick(int from, boolean autoRender, JGAdEntity entity) {
                Logger.d(logTag, "ad click");
                if (renderer != null && renderer.getMainContainer() != null) {
                    applyTouchParams(entity, renderer.getMainContainer());
                }
                if (adListener != null) {
                    adListener.onClick(from, autoRender, entity);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && entity != null) {
                    GlobalAdCallback.getInstance().getListener().onClick(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), entity.getPid());
                }
                if (pageConfig != null && entity != null) {
                    ReportManager.getInstance().reportClick(entity.getPid(), pageConfig.getPosition(), position, entity.getAdRequestBody().getReqID(), entity.getAlli());
                }
                AdReporter.getInstance().reportClick(entity, false);
            }

            @Override
            public void onSkip(int from, boolean autoRender, JGAdEntity entity) {
                Logger.d(logTag, "ad onSkip");
                if (adListener != null) {
                    adListener.onSkip(from, autoRender, entity);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && entity != null) {
                    GlobalAdCallback.getInstance().getListener().onSkip(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), entity.getPid());
                }
                // This return skips only the AdReporter step. Listeners have already been told.
                if (entity == null || entity.getExtraData() == null || entity.getExtraData().getReport() == null)
                    return;
                if (renderer != null && renderer.getMainContainer() != null) {
                    applyTouchParams(entity, renderer.getMainContainer());
                }
                // Stamped again after applyTouchParams. When there is no container, the skip time
                // is still set here.
                entity.getAdReportParams().timeStamp = System.currentTimeMillis();
                AdReporter.getInstance().reportSkip(entity, false);
            }

            @Override
            public void onTimeOver(int from, boolean autoRender, JGAdEntity entity) {
                Logger.d(logTag, "ad onTimeOver");
                if (adListener != null) {
                    adListener.onTimeOver(from, autoRender, entity);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && entity != null) {
                    GlobalAdCallback.getInstance().getListener().onTimeOver(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), entity.getPid());
                }
            }

            // A close also ends the engine. onDestroy runs last, after every report, because it
            // clears adListener.
            @Override
            public void onClose(int from, boolean autoRender, JGAdEntity entity) {
                Logger.d(logTag, "ad onClose");
                if (adListener != null) {
                    adListener.onClose(from, autoRender, entity);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && entity != null) {
                    GlobalAdCallback.getInstance().getListener().onClose(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), entity.getPid());
                }
                if (entity != null && entity.getExtraData() != null && entity.getExtraData().getReport() != null) {
                    entity.getAdReportParams().timeStamp = System.currentTimeMillis();
                    if (renderer != null && renderer.getMainContainer() != null) {
                        applyTouchParams(entity, renderer.getMainContainer());
                    }
                    AdReporter.getInstance().reportClose(entity, false);
                }
                onDestroy();
            }

            // ERROR is set first, but onDestroy at the end leaves the state as DESTROY. request
            // calls this with an empty JGAdEntity when the first id is not usable.
            @Override
            public void onAdEmpty(int from, boolean autoRender, JGAdEntity entity) {
                setState(AdState.ERROR);
                Logger.e(logTag, "This type of ad is empty,please deploy it first on acme platform!");
                if (adListener != null) {
                    adListener.onAdEmpty(from, autoRender, entity);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && entity != null) {
                    GlobalAdCallback.getInstance().getListener().onAdEmpty(pageConfig != null ? pageConfig.getPosition() : "", entity.getAlli(), entity.getAdRequestBody().getReqID(), entity.getPid());
                }
                onDestroy();
            }

            // Video start is reported with status 0. onVideoError reports status 1 through the
            // same call.
            @Override
            public void onVideoStart(int from, boolean autoRender, JGAdEntity jgAdInfo) {
                if (adListener != null) {
                    adListener.onVideoStart(from, autoRender, jgAdInfo);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && jgAdInfo != null) {
                    GlobalAdCallback.getInstance().getListener().onVideoStart(pageConfig != null ? pageConfig.getPosition() : "", jgAdInfo.getAlli(), jgAdInfo.getAdRequestBody().getReqID(), jgAdInfo.getPid());
                }
                if (getAdPageConfig() != null && jgAdInfo != null) {
                    ReportManager.getInstance().reportVideo(jgAdInfo.getPid(), getAdPageConfig().getPosition(), getPosition(), jgAdInfo.getAdRequestBody().getReqID(), jgAdInfo.getAlli(), 0, "");
                }
            }

            @Override
            public void onVideoPause(int from, boolean autoRender, JGAdEntity jgAdInfo) {
                if (adListener != null) {
                    adListener.onVideoPause(from, autoRender, jgAdInfo);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && jgAdInfo != null) {
                    GlobalAdCallback.getInstance().getListener().onVideoPause(pageConfig != null ? pageConfig.getPosition() : "", jgAdInfo.getAlli(), jgAdInfo.getAdRequestBody().getReqID(), jgAdInfo.getPid());
                }
            }

            @Override
            public void onVideoResume(int from, boolean autoRender, JGAdEntity jgAdInfo) {
                if (adListener != null) {
                    adListener.onVideoResume(from, autoRender, jgAdInfo);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && jgAdInfo != null) {
                    GlobalAdCallback.getInstance().getListener().onVideoResume(pageConfig != null ? pageConfig.getPosition() : "", jgAdInfo.getAlli(), jgAdInfo.getAdRequestBody().getReqID(), jgAdInfo.getPid());
                }
            }

            @Override
            public void onVideoComplete(int from, boolean autoRender, JGAdEntity jgAdInfo) {
                if (adListener != null) {
                    adListener.onVideoComplete(from, autoRender, jgAdInfo);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && jgAdInfo != null) {
                    GlobalAdCallback.getInstance().getListener().onVideoComplete(pageConfig != null ? pageConfig.getPosition() : "", jgAdInfo.getAlli(), jgAdInfo.getAdRequestBody().getReqID(), jgAdInfo.getPid());
                }
            }

            @Override
            public void onVideoError(int from, boolean autoRender, JGAdEntity jgAdInfo) {
                if (adListener != null) {
                    adListener.onVideoError(from, autoRender, jgAdInfo);
                }
                if (GlobalAdCallback.getInstance().getListener() != null && jgAdInfo != null) {
                    GlobalAdCallback.getInstance().getListener().onVideoError(pageConfig != null ? pageConfig.getPosition() : "", jgAdInfo.getAlli(), jgAdInfo.getAdRequestBody().getReqID(), jgAdInfo.getPid());
                }
                if (getAdPageConfig() != null && jgAdInfo != null) {
                    ReportManager.getInstance().reportVideo(jgAdInfo.getPid(), getAdPageConfig().getPosition(), getPosition(), jgAdInfo.getAdRequestBody().getReqID(), jgAdInfo.getAlli(), 1, "");
                }
            }
        };
    }

    /**
     * Copies the down and up points, both screen and view coordinates, and their times from the
     * container into the report params, then stamps the current time.
     */
    private void applyTouchParams(JGAdEntity jgAdEntity, AdContainer container) {
        jgAdEntity.getAdReportParams().dScreenX = container.getDScreenX();
        jgAdEntity.getAdReportParams().dScreenY = container.getDScreenY();
        jgAdEntity.getAdReportParams().dViewX = container.getDViewX();
        jgAdEntity.getAdReportParams().dViewY = container.getDViewY();
        jgAdEntity.getAdReportParams().uScreenX = container.getUScreenX();
        jgAdEntity.getAdReportParams().uScreenY = container.getUScreenY();
        jgAdEntity.getAdReportParams().uViewX = container.getUViewX();
        jgAdEntity.getAdReportParams().uViewY = container.getUViewY();
        jgAdEntity.getAdReportParams().downTime = container.getDownTime();
        jgAdEntity.getAdReportParams().upTime = container.getUpTime();
        jgAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
    }

    /**
     * Sets the reported size and the requested size to the container's measured ad size.
     */
    private void applyViewSize(JGAdEntity jgAdEntity, AdContainer container) {
        jgAdEntity.getAdReportParams().with = jgAdEntity.getAdReportParams().reqWith = container.getAdWidth();
        jgAdEntity.getAdReportParams().height = jgAdEntity.getAdReportParams().reqHeight = container.getAdHeight();
        jgAdEntity.getAdReportParams().timeStamp = System.currentTimeMillis();
    }


    /**
     * With rendering off, renderAd(entity) returns at once, so a result is only stored. A later
     * renderAd() turns rendering back on and draws it.
     */
    @Override
    public void preRequest(ViewGroup rootView) {
        renderEnabled = false;
        request(rootView);
    }

    /**
     * Order matters here. The renderer is bound first, then the first id is checked, then a stored
     * result is reused. Only after that is a new request sent. If startRequest refuses because the
     * id is empty, the third-party chain starts with a bare entity that carries that pid.
     */
    @Override
    public final void request(ViewGroup rootView) {
        Logger.d(logTag, "ad request:" + getAdID() + "  " + adName.value + "   P:" + position);
        if (rootView != null) {
            this.rootView = new WeakReference<>(rootView);
            if (renderer == null) {
                renderer = createRenderer();
            }
        }
        // Without a root view (a renderer kept from before reset, say) there is nothing to bind.
        if (renderer != null && rootView != null) {
            renderer.setAdEngine(this);
            renderer.bindContainer(rootView);
        }
        // normalizeIndex returns its input, so this checks the first configured id. An empty or
        // missing mtid goes to onAdEmpty, which ends the engine.
        if (!hasValidIdAt(normalizeIndex(0))) {
            engineListener.onAdEmpty(JGAdConstants.SOURCE_DIRECT, true, new JGAdEntity());
            return;
        }
        final String id = getAdID();
        // A held result at or above SUCCESS is drawn again rather than requested again.
        if (adEntity != null && state.value >= AdState.SUCCESS.value) {
            Logger.d(logTag, "request cancel,state:" + state.value);
            renderAd(adEntity);
        } else {
            if (!startRequest(id)) {
                JGAdEntity e = new JGAdEntity();
                e.setPid(id);
                requestThirdParty(e);
            }
        }
    }

    /**
     * Unlike request(ViewGroup), this binds the renderer only when it creates one, and does not
     * check the configured ids. onSuccess accepts the result only if its pid equals getAdID(), or
     * if awaitingResult is set.
     */
    @Override
    public void request(ViewGroup rootView, String adID) {
        if (rootView != null) {
            this.rootView = new WeakReference<>(rootView);
            if (renderer == null) {
                renderer = createRenderer();
                if (renderer != null) {
                    renderer.setAdEngine(this);
                    renderer.bindContainer(rootView);
                }
            }
        }
        if (adEntity != null && state.value >= AdState.SUCCESS.value) {
            renderAd(adEntity);
        } else {
            if (!startRequest(adID)) {
                JGAdEntity e = new JGAdEntity();
                e.setPid(adID);
                requestThirdParty(e);
            }
        }
    }

    @Override
    public boolean hasAd() {
        return hasValidIdAt(0);
    }

    /**
     * False when there is no config, no id list, or a negative index, or when the index is past
     * the end. Example: with two configs, index 2 gives false. It is also false when the config at
     * that index has an empty mtid.
     */
    public boolean hasValidIdAt(int index) {
        if (pageConfig == null || index < 0 || pageConfig.getIdConfigs() == null || pageConfig.getIdConfigs().size() < 1 || index >= pageConfig.getIdConfigs().size())
            return false;
        AdIDConfig config = pageConfig.getIdConfigs().get(index);
        return !TextUtils.isEmpty(config.getMtid());
    }

    @Override
    public String getReqID() {
        return reqID;
    }


    /**
     * Default accepts any size. When a subclass returns false, renderAd reports render error 2001.
     */
    protected boolean isSizeLegal(View rootView) {
        return true;
    }


    private int normalizeIndex(int index) {
        return index;
    }

    /**
     * Default null. It is copied into every direct request body.
     */
    protected String getGoodID() {
        return null;
    }

    /**
     * Returning true means the call was handled, so request does not fall back. That includes the
     * busy states, where nothing is sent. Only an empty id returns false.
     */
    protected boolean startRequest(String adId) {
        if (state == AdState.REQUEST || state == AdState.SUCCESS || state == AdState.RENDER_SUCCESS) {
            Logger.e(logTag, "request now，please hold on：" + state);
            return true;
        }
        if (TextUtils.isEmpty(adId)) {
            return false;
        }
        // A new body brings a new request id. reqID is updated from it before anything is sent, so
        // reports and getReqID refer to this request.
        AdRequestBody adBody = new AdRequestBody();
        reqID = adBody.getReqID();
        adBody.setAdID(adId);
        adBody.setGoodID(getGoodID());
        // REQUEST is set before the call so that another request made while waiting hits the busy
        // check above.
        setState(AdState.REQUEST);
        if (pageConfig != null) {
            ReportManager.getInstance().reportRequest(adId, JGAdConstants.SOURCE_DIRECT, pageConfig.getPosition(), position, adBody.getReqID());
        }
        getRequester().request(adBody, engineListener);
        return true;
    }

    /**
     * With no previous psid, the groups are reshuffled by weight and the first bottom of the first
     * non-empty group is returned. With a psid, the entry right after it is returned, moving on
     * into the next group when needed. Example: groups [p1, p2] and [p3]. From p2 the result is
     * p3, from p3 it is null, and an unknown psid also gives null.
     */
    protected AdBottom pickBottomAd(final String originID) {
        AdIDConfig adIDConfig = getAdIdConfig();
        if (adIDConfig == null || adIDConfig.getConf() == null || adIDConfig.getConf().isEmpty())
            return null;
        if (TextUtils.isEmpty(originID)) {
            sortBottomByWeight();
        }
        boolean matchPrev = false;
        for (AdBottomConfig config : adIDConfig.getConf()) {
            for (AdBottom bottom : config.getBottomEntities()) {
                if (!matchPrev && !TextUtils.isEmpty(originID)) {
                    if (originID.equals(bottom.getPsid())) {
                        matchPrev = true;
                    }
                } else {
                    return bottom;
                }
            }
        }
        return null;
    }

    /**
     * Reorders the fallback groups so that one group is drawn at random by weight and placed
     * first, and the rest follow by weight, heaviest first. The running sums in weightSums act as
     * bounds for the draw. Example: weights 3, 1, 6 give weightSums [3, 4, 10] and maxWeight 10. A
     * draw of 3 is not below 3 but is below 4, so drawn is 1 and the weight-1 group moves to
     * index 0. The remaining groups are then ordered 6, 3.
     */
    protected void sortBottomByWeight() {
        AdIDConfig adIDConfig = getAdIdConfig();
        if (adIDConfig == null || adIDConfig.getConf() == null || adIDConfig.getConf().isEmpty())
            return;
        ArrayList<AdBottomConfig> confList = adIDConfig.getConf();
        int[] weightSums = new int[confList.size()];
        int maxWeight = 0;
        for (int i = 0; i < confList.size(); i++) {
            maxWeight += confList.get(i).getWeight();
            weightSums[i] = maxWeight;
        }
        // A total of zero or less leaves the order unchanged. pickBottomAd then uses the
        // configured order.
        if (maxWeight <= 0) {
            Logger.e(logTag, "抄底配置无效，weight不可小于0或全等于0!");
            return;
        }
        int draw = RandomUtil.nextInt(maxWeight);
        int drawn = 0;
        // Finds the first group whose running sum is above the draw. A group with weight 0 has the
        // same sum as the one before it, so it is never drawn.
        for (; drawn < weightSums.length; drawn++) {
            if (draw < weightSums[drawn]) {
                break;
            }
        }
        // Swaps, not inserts. The group that was first takes the drawn group's old slot.
        AdBottomConfig config = confList.get(0);
        confList.set(0, confList.get(drawn));
        confList.set(drawn, config);
        Logger.d(logTag, "本次抄底命中  m:" + drawn + "  maxWeight:" + maxWeight + "  d:" + draw + "  id:" + confList.get(0).getBottomEntities().get(0).getPsid());
        // Selection sort over indexes 1 and up, heaviest first. Index 0 keeps the drawn group. The
        // order is changed through set on the list getConf returns, and pickBottomAd reads that
        // list afterwards.
        for (int i = 1; i < confList.size(); i++) {
            int maxIndex = i;
            for (int j = i; j < confList.size(); j++) {
                if (confList.get(j).getWeight() > confList.get(maxIndex).getWeight()) {
                    maxIndex = j;
                }
            }
            AdBottomConfig lastConf = confList.get(i);
            confList.set(i, confList.get(maxIndex));
            confList.set(maxIndex, lastConf);
        }
        StringBuilder order = new StringBuilder();
        for (AdBottomConfig bottomConfig : adIDConfig.getConf()) {
            for (AdBottom bottom : bottomConfig.getBottomEntities()) {
                order.append(bottom.getAlli()).append("->").append(bottom.getPsid()).append("    ");
            }
        }
        Logger.d(logTag, "抄底最终顺序:" + order.toString());
    }

    /**
     * Tries one bottom ad. Each failure goes back through engineListener.onError. Codes below 1100
     * lead there to another call of this method with the same entity, which moves the chain
     * forward one step.
     */
    protected void requestThirdParty(JGAdEntity entity) {
        Logger.d(logTag, "request Third start");
        if (entity == null) {
            Logger.d(logTag, "request Third error, code:9999  msg:entity is null!");
            return;
        }
        // A third-party ad needs a view and its context. Without one it is a render error, 2000,
        // except on an engine that is already destroyed.
        if (rootView == null || rootView.get() == null) {
            if (engineListener != null && state != AdState.DESTROY) {
                engineListener.onRenderError(entity.getAlli(), entity, 2000, "root view can not be null");
            }
            return;
        }
        // Converts a width of zero or less to dp. It tries the measured width of the root view
        // first, and falls back to the screen width when the view has not been measured yet (width
        // 0).
        if (adWidth <= 0) {
            if (rootView.get() != null) {
                adWidth = DensityUtil.px2dip(rootView.get().getContext(), rootView.get().getMeasuredWidth());
            }
            if (adWidth <= 0) {
                adWidth = DensityUtil.px2dip(rootView.get().getContext(), DensityUtil.getScreenWidth(rootView.get().getContext()));
            }
        }
        entity.setExpectWidth(adWidth);
        entity.setExpectHeight(adHeight);

        int alli = entity.getAlli();
        // An empty pid gives 9001, which is above 1100, so the chain stops here.
        if (TextUtils.isEmpty(entity.getPid())) {
            engineListener.onError(alli, entity, 9001, "pid is null!");
            return;
        }
        String pid = entity.getPid();
        // Continues from the bottom stored on the entity by the previous attempt. It is null on
        // the first attempt, which makes pickBottomAd reshuffle.
        AdBottom adBottom = pickBottomAd(entity.getAdBottom() != null ? entity.getAdBottom().getPsid() : null);
        entity.setAdBottom(adBottom);
        // A missing bottom, or one without a psid or appid, gives 1100, which ends the chain.
        if (adBottom == null || TextUtils.isEmpty(adBottom.getPsid()) || TextUtils.isEmpty(adBottom.getAppid())) {
            engineListener.onError(alli, entity, 1100, "third ad has not another！");
            return;
        }
        Logger.d(logTag, "request Third alli:" + adBottom.getAlli());
        thirdSdk = ThirdAdLoaderFactory.getInstance().create(adBottom);
        if (thirdSdk != null) {
            if (pageConfig != null) {
                ReportManager.getInstance().reportRequest(pid, entity.getAlli(), pageConfig.getPosition(), position, getReqID());
            }
            thirdSdk.load(engineListener, adBottom, adEntity, adName, rootView.get().getContext());

        } else {
            // 1099 is below 1100, so onError reports it and moves on to the next bottom.
            engineListener.onError(alli, entity, 1099, "第三方sdk未集成，请先集成，或联系acme，否则会影响广告请求和展示");
        }
    }

    /**
     * Lazily creates the shared requester on first use.
     */
    AdRequester getRequester() {
        if (sharedRequester == null) {
            sharedRequester = new AdRequester();
        }
        return sharedRequester;
    }

    @Override
    public IJGAdEngine setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
        return this;
    }

    /**
     * Checks run in this order: rendering switched off, then no root view reference (both return
     * silently), then a cleared view (2000), then an illegal size (2001). Drawing happens only
     * while the state is exactly SUCCESS. In any other state the call only logs.
     */
    @Override
    public void renderAd(final JGAdEntity entity) {
        Logger.d(logTag, "try render... p:" + position);
        if (!renderEnabled) return;
        if (rootView == null) return;
        final ViewGroup rootView = this.rootView.get();
        if (rootView == null) {
            engineListener.onRenderError(entity.getAlli(), entity, 2000, "root view can not be null");
            return;
        }
        if (!isSizeLegal(rootView)) {
            engineListener.onRenderError(entity.getAlli(), entity, 2001, "ad size is illegal");
            return;
        }
        if (renderer == null) {
            renderer = createRenderer();
        }
        if (entity != null && state == AdState.SUCCESS) {
            if (renderer != null) {
                renderer.setAdEngine(this);
                renderer.bindAd(rootView, entity);
            }

        } else {
            Logger.e(logTag, "please request first:" + state + "  id:" + getAdID());
        }
    }

    /**
     * Draws the stored result. It does nothing once RENDER_SUCCESS is reached, or before any
     * result is held. A missing root view is reported as render error 2000.
     */
    public void renderPending() {
        Logger.d(logTag, "try render p:" + position);
        if (state == AdState.RENDER_SUCCESS) return;
        if (adEntity == null || state.value < AdState.SUCCESS.value) {
            Logger.e(logTag, "inner please request first:" + state + "  id:" + getAdID());
            return;
        }
        if (rootView == null) {
            engineListener.onRenderError(adEntity.getAlli(), adEntity, 2000, "root view can not be null");
            return;
        }
        renderAd(adEntity);
    }

    /**
     * Undoes preRequest's hold and then tries to draw any stored result.
     */
    @Override
    public void renderAd() {
        renderEnabled = true;
        renderPending();
    }

    /**
     * Runs once per DESTROY state. The renderer is destroyed but kept, and the root view, entity,
     * loader, request id and caller listener are all dropped.
     */
    @Override
    @CallSuper
    public void onDestroy() {
        if (state == AdState.DESTROY) {
            return;
        }
        Logger.d(logTag, "ad destroy:" + getAdID());
        if (renderer != null) {
            renderer.destroy();
        }
        setState(AdState.DESTROY);
        this.rootView = null;
        this.adEntity = null;
        this.thirdSdk = null;
        this.reqID = null;
        setAdListener(null);
    }

    public ThirdAdLoader getThirdSdk() {
        return thirdSdk;
    }


    /**
     * Width and height are the expected size handed to third-party entities. A width of zero or
     * less is worked out again when the fallback runs.
     */
    @Override
    final public void setAdSize(int adWidth, int adHeight) {
        this.adHeight = adHeight;
        this.adWidth = adWidth;
    }

    /**
     * Passes the pause on to the renderer, if one exists.
     */
    @Override
    public void onPause() {
        Logger.d(logTag, "ad pause");
        if (renderer != null) {
            renderer.onPause();
        }
    }

    /**
     * Passes the resume on to the renderer, if one exists.
     */
    @Override
    public void onResume() {
        Logger.d(logTag, "ad resume");
        if (renderer != null) {
            renderer.onResume();
        }
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    /**
     * The caller's listener is saved because onDestroy clears it. applyAdName then reloads the
     * page config and sets RESET. The internal listener, the renderer, idConfig and renderEnabled
     * are kept as they were.
     */
    @Override
    public void reset() {
        Logger.d(logTag, "ad reset p:" + position);
        AdEventListener lastListener = adListener;
        onDestroy();
        setAdListener(lastListener);
        applyAdName(adName);
    }

    public int getLayoutSize() {
        return layoutSize;
    }

    public int getAlignRule() {
        return alignRule;
    }

    @Override
    public AdState getState() {
        return state;
    }

    /**
     * Public and unchecked. Any caller can move the engine to any state. request and renderAd
     * decide what to do from this value.
     */
    public void setState(AdState state) {
        this.state = state;
    }

    public boolean isRenderEnabled() {
        return renderEnabled;
    }
}
