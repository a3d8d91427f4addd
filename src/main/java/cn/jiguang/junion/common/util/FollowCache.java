package cn.jiguang.junion.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.junion.data.entity.Provider;

/**
 * Follow state kept on the device for a logged-out user, one entry per provider id.
 */
public class FollowCache {

    private static final FollowCache instance = new FollowCache();

    public static FollowCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("jg_follow", Context.MODE_PRIVATE);
    }

    public boolean isFollowed(String id) {
        return prefs().getBoolean(id, false);
    }

    public void saveFollow(String id, Provider provider) {
        prefs().edit().putBoolean(id, provider.isFollowd()).apply();
    }
}
