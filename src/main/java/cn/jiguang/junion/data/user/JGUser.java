package cn.jiguang.junion.data.user;

import android.text.TextUtils;

/**
 * The library's user: logged out until the host app gives it a user hash.
 */
public class JGUser {

    private static final JGUser instance = new JGUser();

    private volatile String userHash;

    public static JGUser getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(userHash);
    }

    public String getUserHash() {
        return userHash;
    }

    /** null logs the user out. */
    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }
}
