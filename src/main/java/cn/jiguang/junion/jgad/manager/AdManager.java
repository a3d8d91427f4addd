package cn.jiguang.junion.jgad.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Ties ad engines to the activity that hosts them (held weakly); their ad videos play in it.
 */
public class AdManager {
    private final WeakReference<Activity> host;

    public AdManager(Activity host) {
        this.host = new WeakReference<>(host);
    }

    public Activity getHost() {
        return host.get();
    }
}
