package cn.jiguang.junion.player.utils;

import android.content.Context;

import cn.jiguang.junion.common.util.AppContext;

/**
 * Keeps the cold-start video's JSON in the player's preferences, so it survives a restart.
 */
public class PlayerJsonStore {

    public static final String PREFS = "jg_player";
    public static final String KEY = "cached_media";

    public static void save(String json) {
        AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY, json).apply();
    }
}
