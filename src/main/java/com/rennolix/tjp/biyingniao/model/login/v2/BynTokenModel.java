package com.rennolix.tjp.biyingniao.model.login.v2;

/**
 * The token a V2 login answers with.
 */
public class BynTokenModel {
    private String token;

    public String getToken() {
        return token;
    }
}
