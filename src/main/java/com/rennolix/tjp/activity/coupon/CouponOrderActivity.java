/*
 * Lists the user's coupon orders one page at a time in a pull-to-refresh list. Pull-down refresh
 * and the first load both go through initOrders, which resets page to 1. Load-more raises page
 * before it calls getOrders. A successful response goes through initBynCouponOrders into initView:
 * page 1 replaces the adapter's rows and later pages append to them. Both failure callbacks step
 * page back so that the next load-more asks for the same page again.
 */
package com.rennolix.tjp.activity.coupon;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.rennolix.tjp.R;
import com.rennolix.tjp.adapter.coupon.CouponOrderAdapter;
import com.rennolix.tjp.adapter.order.ListDividerItemHeaderDecorationOrder;
import com.rennolix.tjp.base.BaseProjectFragmentActivity;
import com.rennolix.tjp.biyingniao.BynUtils;
import com.rennolix.tjp.biyingniao.model.coupon.v3.BynCouponUseDataModelV3;
import com.rennolix.tjp.biyingniao.model.coupon.v3.BynCouponUseModelV3;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;
import com.rennolix.tjp.yunzhong.utils.coupon.YzCouponUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 卡券订单
 */
public class CouponOrderActivity extends BaseProjectFragmentActivity {

    /**
     * 1-based page number. initOrders resets it to 1 and load-more advances it (a failed request
     * steps it back); initView treats page > 1 as "append" and page 1 as "replace".
     */
    protected int page = 1;

    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private CouponOrderAdapter couponOrderAdapter;
    private List<BynCouponUseModelV3> orders;

    /**
     * Gson target type for the whole response wrapper; initBynCouponOrders parses with it and then
     * takes the list out of getData().
     */
    private Type type = new TypeToken<BynCouponUseDataModelV3>() {
    }.getType();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads page 1 without the loading dialog; the refresh layout's own header is the only
        // progress shown.
        initOrders(false);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.coupon_order_activity);
    }

    @Override
    public void findViewById() {
        setTitleView("卡券订单");
        setSysTitleColor(R.color.white, true);
        twinklingRefreshLayout = findViewById(R.id.twinklingRefreshLayout);
        ProgressLayout header = new ProgressLayout(this);
        header.setColorSchemeColors(ContextCompat.getColor(this, R.color.text_color_6));
        twinklingRefreshLayout.setHeaderView(header);
        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is vertical, with the order-specific divider decoration drawn between rows.
        recyclerView.addItemDecoration(new ListDividerItemHeaderDecorationOrder(this));
    }

    @Override
    public void setListener() {
        setLeft1Btn(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resets to page 1, so the rows that come back replace the current list instead of
                // being appended to it.
                initOrders(false);
                // The refresh header closes as soon as the request is issued, before any response
                // arrives.
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is advanced before the request; if it fails, getOrders' failure callbacks
                // undo this. For example, 3 becomes 2 again, and the next load-more retries page
                // 3.
                page++;
                getOrders();
                refreshLayout.finishLoadmore();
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

    protected void initOrders(boolean isShowLoading) {
        if (isShowLoading) {
            showSweetDialogLoading("加载中...");
        }
        page = 1;
        getOrders();
    }

    private void getOrders() {
        YzCouponUtils.getInstance(this).getCouponOrderList(page, new YzHttpCallback() {
            @Override
            public void onSuccessCallback(String body, YzBaseModel dataModel) {
                initView(dataModel.data);
            }

            @Override
            public void onAuthorizationFailureCallback() {
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFailureCallback(int code, String msg) {
                // The page is never decremented below 1, so a failed first-page load leaves page
                // at 1.
                if (page > 1) {
                    page--;
                }
                showToast(msg);
            }

            @Override
            public void onComplete() {
                // Runs after success or failure and closes the dialog that initOrders(true) may
                // have opened.
                dismissSweetAlertLoadingDialog();
            }

            @Override
            public void onSuccessCallback(String body) {
            }
        });
    }

    protected List<BynCouponUseModelV3> initBynCouponOrders(String jsonObject) {
        BynCouponUseDataModelV3 dataModel = gson.fromJson(jsonObject, type);

        // A missing data list becomes an empty list, so initView can test size() without a null
        // check.
        return dataModel.getData() == null ? new ArrayList<>() : dataModel.getData();
    }

    private void initView(String jsonObject) {
        orders = initBynCouponOrders(jsonObject);
        // An empty later page only shows a toast and leaves the current rows alone. An empty page
        // 1 falls through and clears the list.
        if ((orders.size() == 0) && (page > 1)) {
            showToast("暂无数据");
            return;
        }
        // The first successful response creates the adapter with its rows, whatever the page
        // number. After that, page decides between append and replace.
        if (couponOrderAdapter == null) {
            couponOrderAdapter = new CouponOrderAdapter(this, orders, callback);
            recyclerView.setAdapter(couponOrderAdapter);
        } else {
            if (page > 1) {
                for (BynCouponUseModelV3 order : orders) {
                    couponOrderAdapter.addItem(order);
                }
            } else {
                couponOrderAdapter.setModels(orders);
            }
            couponOrderAdapter.notifyDataSetChanged();
        }
    }

    private CouponOrderAdapter.ConnectCallback callback = new CouponOrderAdapter.ConnectCallback() {

        @Override
        public void itemCallback(int position, BynCouponUseModelV3 order) {
            // Opens the usage-detail screen and passes the tapped order as JSON under the extra
            // key "0".
            jumpActivity(CouponUseInfoActivity.class, false, "0", gson.toJson(order));
        }

        @Override
        public void itemCopyOrderSnCallback(int position, String orderSn) {
            // The toast appears only when copyText reports that the order number was copied.
            if (BynUtils.copyText(CouponOrderActivity.this, orderSn)) {
                showToast("复制成功");
            }
        }
    };

}
