package com.rennolix.tjp.biyingniao.model.login.v3;

/**
 * The token a V3 login answers with.
 */
public class BynTokenModelV3 {
    private String token;

    public String getToken() {
        return token;
    }
}
