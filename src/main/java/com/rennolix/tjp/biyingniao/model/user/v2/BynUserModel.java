package com.rennolix.tjp.biyingniao.model.user.v2;

/**
 * The logged-in user's profile as the user service answers it.
 */
public class BynUserModel {
    private String id;
    private String nickname;
    private String mobile;

    public String getId() {
        return id;
    }
}
