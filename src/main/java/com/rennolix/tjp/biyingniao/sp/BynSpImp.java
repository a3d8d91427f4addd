package com.rennolix.tjp.biyingniao.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The stored login of one user-service API version: its token and the user's profile as JSON.
 * The token stored last, by either version, is the one the user service is asked with.
 */
public class BynSpImp {

    /** The V3 API's store, the one the logged-in user is read from. */
    public static final String V3 = "byn_v3";

    private static final String CURRENT = "byn_current";
    private static final String TOKEN = "token";
    private static final String USER = "user";

    private final SharedPreferences sp;
    private final SharedPreferences current;
    private final Gson gson = new Gson();

    public BynSpImp(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        current = context.getSharedPreferences(CURRENT, Context.MODE_PRIVATE);
    }

    public void setToken(String token) {
        sp.edit().putString(TOKEN, token).apply();
        current.edit().putString(TOKEN, token).apply();
    }

    public String getToken() {
        return sp.getString(TOKEN, "");
    }

    public void setUserModel(Object userModel) {
        sp.edit().putString(USER, gson.toJson(userModel)).apply();
    }

    public <T> T getUserModel(Class<T> type) {
        return gson.fromJson(sp.getString(USER, null), type);
    }

    /** The token the user service is asked with: the one stored last. */
    public static String getCurrentToken(Context context) {
        return context.getSharedPreferences(CURRENT, Context.MODE_PRIVATE).getString(TOKEN, "");
    }
}
