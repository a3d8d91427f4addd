/*
 * Shows one coupon order as a read-only page. The base activity's onCreate calls setContentView,
 * findViewById and setListener in that order, so the layout already exists when the order is
 * parsed from the intent's JSON. The parsed order is then written into a single text view.
 */
package com.rennolix.tjp.activity.coupon;

import android.view.View;
import android.widget.TextView;

import com.rennolix.tjp.R;
import com.rennolix.tjp.base.BaseProjectFragmentActivity;
import com.rennolix.tjp.biyingniao.model.coupon.v3.BynCouponUseModelV3;

/**
 * 卡券使用信息: the order passed as JSON under extra "0".
 */
public class CouponUseInfoActivity extends BaseProjectFragmentActivity {

    @Override
    public void setContentView() {
        setContentView(R.layout.coupon_use_info_activity);
    }

    @Override
    public void findViewById() {
        setTitleView("卡券信息");
        setSysTitleColor(R.color.white, true);
        // Gson turns the JSON text in extra "0" back into a BynCouponUseModelV3.
        BynCouponUseModelV3 order = gson.fromJson(getIntent().getStringExtra("0"), BynCouponUseModelV3.class);
        TextView info = findViewById(R.id.coupon_use_info);
        // Five labelled lines, one per field and joined by newlines; the price gets a ¥ prefix.
        info.setText("卡券：" + order.getGoods_name()
                + "\n券码：" + order.getCoupon_code()
                + "\n订单号：" + order.getOrder_sn()
                + "\n金额：¥" + order.getPrice()
                + "\n下单时间：" + order.getCreated_at());
    }

    @Override
    public void setListener() {
        // The back button closes through finishActivity, which plays the slide-out animation
        // because isIntentAnimation returns true.
        setLeft1Btn(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isIntentAnimation() {
        return true;
    }

    @Override
    protected boolean isTitleView() {
        return true;
    }
}
