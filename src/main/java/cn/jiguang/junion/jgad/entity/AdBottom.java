package cn.jiguang.junion.jgad.entity;

/**
 * One third-party fallback ad: the SDK it comes from (alli), the app id there and the slot (psid).
 */
public class AdBottom {
    private int alli;
    private String appid;
    private String psid;

    public int getAlli() {
        return alli;
    }

    public String getAppid() {
        return appid;
    }

    public String getPsid() {
        return psid;
    }
}
