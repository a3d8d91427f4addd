package com.rennolix.tjp.yunzhong.model.pay;

/**
 * The mall order a page asks to pay: its payment id.
 */
public class OrderPayInfoModel {
    private String order_pay_id;

    public String getOrder_pay_id() {
        return order_pay_id;
    }
}
