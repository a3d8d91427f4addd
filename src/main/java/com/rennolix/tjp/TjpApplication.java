package com.rennolix.tjp;

import android.app.Application;

import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.control.ControlManage;

/**
 * Starts the video-and-ads library: hands it the app's context and loads its control config.
 */
public class TjpApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        ControlManage.init(this);
    }
}
