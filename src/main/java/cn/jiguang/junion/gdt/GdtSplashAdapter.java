/*
 * Fetches a splash ad without displaying it, then shows it inside a given container when show is
 * called. The listener maps SDK callbacks to the AdEventListener, reporting success on load and
 * display on presentation. The countdown from onADTick is kept in timeLeftMillis, and on dismissal
 * it decides whether the listener gets onTimeOver or onSkip.
 */
package cn.jiguang.junion.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.AdBottom;
import cn.jiguang.junion.jgad.entity.JGAdEntity;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAdapter extends BaseAdAdapter {

    private SplashAD splashAD;
    /**
     * Last remaining time from onADTick. It starts at 0, so a dismissal before any tick is
     * reported as time over.
     */
    private long timeLeftMillis = 0;

    public GdtSplashAdapter(String appId) {
        super(appId);
    }

    @Override
    public void load(final AdEventListener listener, final AdBottom adBottom, final JGAdEntity adEntity, JGAdConstants.AdName adName, Context context) {
        if (listener == null) {
            Logger.e("AD_GDT:", "listener can not be null");
            return;
        }
        try {
            // Reflection probe so a missing SDK is reported as error 1002 rather than failing on
            // construction.
            Class.forName("com.qq.e.ads.splash.SplashAD");
        } catch (ClassNotFoundException e) {
            listener.onError(adBottom.getAlli(), adEntity, 1002, "has no gdt sdk");
            return;
        }
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        splashAD = new SplashAD((Activity) context, appId, adBottom.getPsid(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                // 剩余时间不足600毫秒时按播放结束处理，否则视为跳过
                if (timeLeftMillis < 600) {
                    // For example, a last tick of 450 gives onTimeOver, while a last tick of 3000
                    // gives onSkip.
                    listener.onTimeOver(adBottom.getAlli(), false, adEntity);
                } else {
                    listener.onSkip(adBottom.getAlli(), false, adEntity);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                listener.onError(adBottom.getAlli(), adEntity, 1002, "code:" + adError.getErrorCode() + "  msg:" + adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                listener.onShow(adBottom.getAlli(), false, adEntity);
            }

            @Override
            public void onADClicked() {
                listener.onClick(adBottom.getAlli(), false, adEntity);
            }

            @Override
            public void onADTick(long timeLeft) {
                timeLeftMillis = timeLeft;
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // Load success is reported here, when the ad is fetched; display is reported
                // separately through onADPresent.
                listener.onSuccess(adBottom.getAlli(), false, adEntity);
            }
        });
        // Only fetches the ad; nothing appears until show passes a container to showAd.
        splashAD.fetchAdOnly();
    }


    @Override
    public void pause(AdBottom adBottom) {
    }

    @Override
    public void resume(AdBottom adBottom) {
    }

    @Override
    public void destroy(AdBottom adBottom) {
        // Drops the ad so a later show does nothing; timeLeftMillis keeps its last value.
        splashAD = null;
    }

    @Override
    public void show(AdBottom adBottom, ViewGroup parent, AdEventListener listener) {
        // A show before load or after destroy is ignored.
        if (splashAD != null) {
            splashAD.showAd(parent);
        }
    }
}
