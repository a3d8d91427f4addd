package com.rennolix.tjp.biyingniao.model.coupon.v3;

/**
 * 卡券订单: one coupon order as the mall service sends it.
 */
public class BynCouponUseModelV3 {

    /** 订单号 */
    private String order_sn;
    /** 卡券名称 */
    private String goods_name;
    /** 券码 */
    private String coupon_code;
    /** 金额 */
    private String price;
    /** 下单时间 */
    private String created_at;

    public String getOrder_sn() {
        return order_sn;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public String getPrice() {
        return price;
    }

    public String getCreated_at() {
        return created_at;
    }
}
