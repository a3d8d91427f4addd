package com.rennolix.tjp.yunzhong.model.pay.wx;

/**
 * The mall service's WeChat pay parameters for an order, and the page to show once it is paid.
 */
public class WxPayParaModel {
    private Config config;
    private String redirect_url;

    public Config getConfig() {
        return config;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    /** The signed parameters of the WeChat pay request. */
    public static class Config {
        private String appId;
        private String partnerid;
        private String prepayId;
        private String nonceStr;
        private String timestamp;
        private String paySign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPaySign() {
            return paySign;
        }
    }
}
