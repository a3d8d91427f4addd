package cn.jiguang.junion.gdt;

import android.view.View;

import cn.jiguang.junion.thirdparty.ThirdAdLoader;

/**
 * A GDT fallback ad over the com.qq.e SDK, made for one app id. The SDK's own views take
 * the clicks, so a click handed on from the ad container needs no work here.
 */
public abstract class BaseAdAdapter implements ThirdAdLoader {

    protected String appId;

    public BaseAdAdapter(String appId) {
        this.appId = appId;
    }

    @Override
    public void onClick(View view) {
    }
}
