package cn.jiguang.junion.jgad.engine;

import android.view.ViewGroup;

import cn.jiguang.junion.jgad.AdEventListener;
import cn.jiguang.junion.jgad.entity.AdPageConfig;
import cn.jiguang.junion.jgad.entity.AdState;
import cn.jiguang.junion.jgad.entity.JGAdEntity;

/**
 * An ad engine: requests the ad of one page position and renders it into a host view.
 */
public interface IJGAdEngine {

    AdPageConfig getAdPageConfig();

    String getAdID();

    IJGAdEngine setPosition(int position);

    int getPosition();

    String getAdName();

    /** Fetches the ad but draws it only after renderAd(). */
    void preRequest(ViewGroup rootView);

    void request(ViewGroup rootView);

    void request(ViewGroup rootView, String adID);

    boolean hasAd();

    String getReqID();

    IJGAdEngine setAdListener(AdEventListener adListener);

    void renderAd(JGAdEntity entity);

    void renderAd();

    void onDestroy();

    void setAdSize(int adWidth, int adHeight);

    void onPause();

    void onResume();

    void reset();

    AdState getState();
}
