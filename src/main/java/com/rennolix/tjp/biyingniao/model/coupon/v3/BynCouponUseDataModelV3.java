/*
 * Wraps one page's list of coupon orders behind a single getter.
 */
package com.rennolix.tjp.biyingniao.model.coupon.v3;

import java.util.List;

/**
 * One page of coupon orders.
 */
public class BynCouponUseDataModelV3 {

    /**
     * Nothing in this class assigns it, so it may be null.
     */
    private List<BynCouponUseModelV3> data;

    public List<BynCouponUseModelV3> getData() {
        return data;
    }
}
