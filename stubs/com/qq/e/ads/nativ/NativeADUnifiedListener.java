/*
 * Stand-in for the com.qq.e ads SDK (a third-party ad service no registry serves): only what the
 * Gdt adapters call. It makes one ad from the ids it is given and fires the listener calls the
 * adapters' own calls imply; it renders nothing beyond plain views.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> list);

    void onNoAD(AdError adError);
}
