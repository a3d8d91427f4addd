package com.rennolix.tjp.yunzhong.model.target;

/**
 * A WeChat mini program a mall page opens: its WeChat user name and the route of the page in it.
 */
public class YzTargetType {
    private String mini_id;
    private String mini_route;

    public String getMini_id() {
        return mini_id;
    }

    public String getMini_route() {
        return mini_route;
    }
}
