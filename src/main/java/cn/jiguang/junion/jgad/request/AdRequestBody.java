package cn.jiguang.junion.jgad.request;

import java.util.UUID;

/**
 * What an ad request sends: the ad id, an optional goods id, and a request id made new for each body.
 */
public class AdRequestBody {
    private final String reqID = UUID.randomUUID().toString();
    private String adID;
    private String goodID;

    public String getReqID() {
        return reqID;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public void setGoodID(String goodID) {
        this.goodID = goodID;
    }
}
