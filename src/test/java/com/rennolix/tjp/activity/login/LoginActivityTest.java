/*
 * Robolectric tests of LoginActivity's screens, chosen by the int extra "0": 1 for password login,
 * 2 for SMS login, 0 for the first screen and 4 for forgotten password. Each test uses the first
 * user from the backend's user data. Expected error and status texts come from its "messages", so
 * the assertions follow the server's wording. Requests are asynchronous, so tests wait for a toast
 * or for the activity to finish. Successful logins are then checked in the "byn_v3" or "byn_v2"
 * BynSpImp store.
 */
package com.rennolix.tjp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennolix.tjp.R;
import com.rennolix.tjp.biyingniao.model.user.v2.BynUserModel;
import com.rennolix.tjp.biyingniao.model.user.v3.BynUserModelV3;
import com.rennolix.tjp.biyingniao.sp.BynSpImp;
import com.rennolix.tjp.fragment.login.LoginMainFragment;
import com.rennolix.tjp.fragment.register.RegisterMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.UserApi;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        // Reloaded before every test, which also starts the backend.
        user = TestSupport.backend().data("user").getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static LoginActivity start(int screen) {
        Intent intent = new Intent().putExtra("0", screen);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Idling runs fragment transactions posted during setup, so the screen's views exist when
        // the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sets the text directly, so no key events or IME are involved.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Polls only the latest toast, so an earlier toast with the same text also satisfies the
        // wait.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String message(String name) throws Exception {
        return TestSupport.backend().data("user").getAsJsonObject("messages").get(name).getAsString();
    }

    @Test
    public void passwordScreenLogsInThroughV3() throws Exception {
        LoginActivity activity = start(1);
        type(activity, R.id.etPhone, user.get("phone").getAsString());
        // A wrong password must show the server's wrongPassword message and leave the activity
        // open.
        type(activity, R.id.etPassword, "wrong-password");
        activity.findViewById(R.id.btnLogin).performClick();
        waitForToast(message("wrongPassword"));
        assertFalse(activity.isFinishing());

        type(activity, R.id.etPassword, user.get("password").getAsString());
        activity.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BynSpImp store = new BynSpImp(activity, "byn_v3");
        // The token prefix shows which login path issued it: "v3-" here and "v2-" for the SMS
        // flow.
        assertTrue(store.getToken().startsWith("v3-"));
        assertEquals("1001", store.getUserModel(BynUserModelV3.class).getId());
    }

    @Test
    public void smsScreenLogsInThroughV2WithIssuedCode() throws Exception {
        LoginActivity activity = start(2);
        // A V3 login stored earlier: the V2 flow must still reach the profile with its own new token.
        new BynSpImp(activity, "byn_v3").setToken("v3-expired");
        String phone = user.get("phone").getAsString();
        type(activity, R.id.etPhone, phone);
        activity.findViewById(R.id.btnGetCode).performClick();
        waitForToast(message("codeSent"));

        // UserApi.SENT_CODES maps a phone number to the code the backend issued, which lets the
        // test type that code.
        type(activity, R.id.etCode, UserApi.SENT_CODES.get(phone));
        activity.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(activity::isFinishing);
        // Each flow has its own success text, and the two differ in one character from the V3
        // flow's "登陆成功".
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        BynSpImp store = new BynSpImp(activity, "byn_v2");
        assertTrue(store.getToken().startsWith("v2-"));
        assertEquals("1001", store.getUserModel(BynUserModel.class).getId());
    }

    @Test
    public void backKeyReturnsToFirstScreenThenCloses() {
        LoginActivity activity = start(0);
        // Moving to the register screen is a fragment change, which is run by idling the looper.
        activity.findViewById(R.id.btnRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof RegisterMainFragment);
        assertTrue(activity.getCurrentFragment().isVisible());

        // On a screen other than the first, back returns to LoginMainFragment instead of
        // finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof LoginMainFragment);
        assertTrue(activity.getCurrentFragment().isVisible());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgetPasswordAsksForCodeAndWaits() throws Exception {
        LoginActivity activity = start(4);
        TextView button = activity.findViewById(R.id.btnGetCode);
        // This phone is not in the user data, so the code request fails with unknownPhone and the
        // button stays enabled.
        type(activity, R.id.etPhone, "10000000000");
        button.performClick();
        waitForToast(message("unknownPhone"));
        assertTrue(button.isEnabled());

        type(activity, R.id.etPhone, user.get("phone").getAsString());
        button.performClick();
        waitForToast(message("codeSent"));
        // After a code is sent, the button is disabled and shows a 60-second countdown.
        assertFalse(button.isEnabled());
        assertEquals("60秒后重发", button.getText().toString());

        // Advancing the main looper clock by 60 s runs the countdown to its end, which restores
        // the button.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
