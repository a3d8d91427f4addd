/*
 * Wraps a reward video ad. load checks that the SDK is present, creates a RewardVideoAD whose
 * listener forwards load, show, reward, click, completion, close and error events to the
 * AdEventListener, and starts loading it. show displays the loaded ad, while pause and resume do
 * nothing. destroy only drops the reference.
 */
package cn.jiguang.junion.gdt;

import android.content.Context;
import android.view.ViewGroup;

import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.AdBottom;
import cn.jiguang.junion.jgad.entity.JGAdEntity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAdapter extends BaseAdAdapter {

    private RewardVideoAD rewardVideoAD;

    public GdtRewardVideoAdapter(String appId) {
        super(appId);
    }

    @Override
    public void load(final AdEventListener listener, final AdBottom adBottom, final JGAdEntity adEntity, JGAdConstants.AdName adName, Context context) {
        // Without a listener nothing could be reported, so the call logs and returns.
        if (listener == null) {
            Logger.e("AD_GDT:", "listener can not be null");
            return;
        }
        try {
            // Reflection probe: a missing SDK becomes error 1002 instead of a failure when
            // constructing RewardVideoAD.
            Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD");
        } catch (ClassNotFoundException e) {
            listener.onError(adBottom.getAlli(), adEntity, 1002, "has no gdt sdk");
            return;
        }
        // Each load replaces the previously held ad object.
        rewardVideoAD = new RewardVideoAD(context, appId, adBottom.getPsid(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                listener.onSuccess(adBottom.getAlli(), false, adEntity);
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                listener.onShow(adBottom.getAlli(), false, adEntity);
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward() {
                // The reward event is reported to the listener as onTimeOver.
                listener.onTimeOver(adBottom.getAlli(), false, adEntity);
            }

            @Override
            public void onADClick() {
                listener.onClick(adBottom.getAlli(), false, adEntity);
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete(adEntity.getAlli(), false, adEntity);
            }

            @Override
            public void onADClose() {
                listener.onClose(adBottom.getAlli(), false, adEntity);
            }

            @Override
            public void onError(AdError adError) {
                listener.onError(adBottom.getAlli(), adEntity, 1002, "code:" + adError.getErrorCode() + "  msg:" + adError.getErrorMsg());
            }
        });
        rewardVideoAD.loadAD();
    }

    @Override
    public void show(AdBottom adBottom, ViewGroup parent, AdEventListener listener) {
        // hasShown stops a second show of the same ad from displaying it again; parent and
        // listener are not used.
        if (rewardVideoAD != null && !rewardVideoAD.hasShown()) {
            rewardVideoAD.showAD();
        }
    }

    @Override
    public void pause(AdBottom adBottom) {
    }

    @Override
    public void resume(AdBottom adBottom) {
    }

    @Override
    public void destroy(AdBottom adBottom) {
        // Only drops the reference, so a later show does nothing until load runs again.
        rewardVideoAD = null;
    }

}
