/*
 * Robolectric tests of the coupon order screen and of the coupon order request it depends on.
 * logIn posts a user's phone and password from the backend's user data to the login endpoint on
 * localhost. It then stores the returned token in the "byn_v3" preferences through BynSpImp. The
 * first test drives the order list with synthetic touch gestures on its refresh layout and checks
 * paging, refreshing, opening an order and copying an order number. The second test calls
 * YzCouponUtils directly, first with no token and then with user index 1 logged in. Requests
 * finish asynchronously, so results are awaited with TestSupport.waitFor rather than asserted at
 * once.
 */
package com.rennolix.tjp.activity.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.rennolix.tjp.R;
import com.rennolix.tjp.biyingniao.sp.BynSpImp;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;
import com.rennolix.tjp.yunzhong.utils.coupon.YzCouponUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CouponOrderActivityTest {

    /** Logs the user of the stand-in's user data in at the user service and stores the token as a login does. */
    private static void logIn(int index) throws Exception {
        JsonObject user = TestSupport.backend().data("user").getAsJsonArray("users").get(index).getAsJsonObject();
        // The reply's data.token is read below, and a status of 400 or more makes getInputStream
        // throw, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18099/byn/v3/login").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("phone=" + user.get("phone").getAsString() + "&password=" + user.get("password").getAsString())
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String token = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
            // The token goes to the same "byn_v3" store that LoginActivityTest inspects after a V3
            // login.
            new BynSpImp(RuntimeEnvironment.getApplication(), "byn_v3").setToken(token);
        }
    }

    /**
     * Orders are keyed by user id as a string, such as "1001", under the coupon data's "orders"
     * object.
     */
    private static JsonArray orders(String userId) throws Exception {
        return TestSupport.backend().data("coupon").getAsJsonObject("orders").getAsJsonArray(userId);
    }

    /**
     * Scrolls to the end the gesture pulls from and waits until the list cannot scroll further
     * that way, so the drag begins at the list's edge: canScrollVertically(-1) tests upward and
     * (1) downward.
     */
    private static void pull(TwinklingRefreshLayout layout, RecyclerView list, boolean down) throws Exception {
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        TestSupport.waitFor(() -> !list.canScrollVertically(down ? -1 : 1));
        // One gesture sent at x = 100, with events 10 ms apart: pulling down goes from y 200
        // through 300 to 400, and pulling up goes from 200 through 100 to 0.
        long t = SystemClock.uptimeMillis();
        float from = 200;
        float to = down ? 400 : 0;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * wait for the row before calling this.
     */
    private static String orderSn(RecyclerView list, int position) {
        TextView sn = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.coupon_order_sn);
        return sn.getText().toString();
    }

    @Test
    public void listsPagesRefreshesOpensAndCopiesOrders() throws Exception {
        logIn(0);
        JsonArray orders = orders("1001");
        int pageSize = TestSupport.backend().data("coupon").get("pageSize").getAsInt();
        // setup() runs create, start and resume, which issues the request for page 1.
        CouponOrderActivity activity = Robolectric.buildActivity(CouponOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TwinklingRefreshLayout layout = activity.findViewById(R.id.twinklingRefreshLayout);

        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // With pageSize on page 1, page 2 reaching orders.size() and page 3 empty, user 1001 must
        // have more than pageSize orders and at most twice pageSize.
        assertEquals(pageSize, list.getAdapter().getItemCount());
        // contains rather than equals, because the row text may hold more than the bare order
        // number.
        assertTrue(orderSn(list, 0).contains(orders.get(0).getAsJsonObject().get("order_sn").getAsString()));

        // Pull up: page 2 is appended (the last orders); then page 3 is empty: a toast, the list kept.
        pull(layout, list, false);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == orders.size());
        pull(layout, list, false);
        // Only the latest toast is checked, so this waits for the empty-page message to arrive
        // before checking that the list kept its rows.
        TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders.size(), list.getAdapter().getItemCount());

        // Pull down: page 1 alone again.
        pull(layout, list, true);
        // A pull-down refresh replaces the rows with page 1 instead of appending to them.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == pageSize);
        // After the refresh, row 1 may not be bound yet, and it is tapped below.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);

        // A tap opens the order's use info with the order as JSON under "0".
        JsonObject second = orders.get(1).getAsJsonObject();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponUseInfoActivity.class.getName(), started.getComponent().getClassName());
        // Comparing parsed JSON trees makes the check independent of member order and spacing in
        // the extra.
        assertEquals(second, JsonParser.parseString(started.getStringExtra("0")));
        // Building the info screen from the captured intent checks that it reads the order from
        // extra "0".
        CouponUseInfoActivity info = Robolectric.buildActivity(CouponUseInfoActivity.class, started).setup().get();
        String shown = ((TextView) info.findViewById(R.id.coupon_use_info)).getText().toString();
        assertTrue(shown, shown.contains(second.get("coupon_code").getAsString()) && shown.contains(second.get("goods_name").getAsString()));

        // 复制 puts the order number on the clipboard.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.coupon_order_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(second.get("order_sn").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ordersAreTheTokenUsersAndNeedALogin() throws Exception {
        // Each callback outcome is appended in order, so the waits below count answers to know
        // that each request has finished.
        List<String> answers = new ArrayList<>();
        YzHttpCallback callback = new YzHttpCallback() {
            @Override
            public void onSuccessCallback(String body, YzBaseModel dataModel) {
                answers.add(dataModel.data);
            }

            @Override
            public void onSuccessCallback(String body) {
            }

            @Override
            public void onAuthorizationFailureCallback() {
                answers.add("refused");
            }

            @Override
            public void onFailureCallback(int code, String msg) {
                answers.add("failed " + code);
            }

            @Override
            public void onComplete() {
            }
        };
        // Called only so that the backend is running before the first request; its return value is
        // unused.
        TestSupport.backend();
        YzCouponUtils coupons = YzCouponUtils.getInstance(RuntimeEnvironment.getApplication());
        // No token has been stored in this test yet, so the request must end in
        // onAuthorizationFailureCallback.
        coupons.getCouponOrderList(1, callback);
        TestSupport.waitFor(() -> answers.size() == 1);
        assertEquals("refused", answers.get(0));

        logIn(1);
        coupons.getCouponOrderList(1, callback);
        TestSupport.waitFor(() -> answers.size() == 2);
        // Page 1 of user 1002's answer must equal that user's whole order array, so user 1002's
        // orders fit on one page.
        assertEquals(orders("1002"), JsonParser.parseString(answers.get(1)).getAsJsonObject().get("data"));
    }
}
