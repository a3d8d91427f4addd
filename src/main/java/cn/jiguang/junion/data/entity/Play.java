package cn.jiguang.junion.data.entity;

import java.io.Serializable;

/**
 * Where a video plays from. lastTime is when it was fetched; a play older than the player's
 * cache window is fetched again.
 */
public class Play implements Serializable {

    private String uri;
    private String real_uri;
    private String cdn_ip;
    private String logid;
    private String host;
    public long lastTime;

    public String getUri() {
        return uri;
    }

    public String getRealUri() {
        return real_uri;
    }

    public String getCdnIp() {
        return cdn_ip;
    }

    public String getLogid() {
        return logid;
    }

    public String getHost() {
        return host;
    }
}
