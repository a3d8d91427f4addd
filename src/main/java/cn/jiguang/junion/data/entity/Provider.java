package cn.jiguang.junion.data.entity;

import java.io.Serializable;

/**
 * The account that published a video; followd is whether the user follows it.
 */
public class Provider implements Serializable {

    private String id;
    private boolean followd;

    public String getId() {
        return id;
    }

    public boolean isFollowd() {
        return followd;
    }

    public void setFollowd(boolean followd) {
        this.followd = followd;
    }
}
