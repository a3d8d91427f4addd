/*
 * Stand-in for the com.qq.e ads SDK (a third-party ad service no registry serves): only what the
 * Gdt adapters call. It makes one ad from the ids it is given and fires the listener calls the
 * adapters' own calls imply; it renders nothing beyond plain views.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }
}
