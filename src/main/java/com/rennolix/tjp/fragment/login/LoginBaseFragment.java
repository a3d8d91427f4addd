package com.rennolix.tjp.fragment.login;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennolix.tjp.R;
import com.rennolix.tjp.activity.login.LoginActivity;
import com.rennolix.tjp.base.BaseProjectFragment;

/**
 * A screen of LoginActivity: no title bar of its own, its requests and switches go through the host.
 */
public abstract class LoginBaseFragment extends BaseProjectFragment {

    /** How long the code button waits before a code can be asked for again. */
    private static final long CODE_WAIT_MS = 60_000;

    @Override
    public void onFragmentCreate() {
    }

    @Override
    protected boolean isIntentAnimation() {
        return false;
    }

    @Override
    protected boolean isTitleView() {
        return false;
    }

    protected LoginActivity login() {
        return (LoginActivity) requireActivity();
    }

    protected static String text(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Asks for an SMS code for the phone; once sent, the button waits CODE_WAIT_MS, counting down.
     */
    protected void requestCode(TextView phone, final TextView button) {
        JsonObject json = new JsonObject();
        json.addProperty("phone", text(phone));
        login().bynPhoneValidateCodeByForgetPassword(json.toString(), () -> {
            button.setEnabled(false);
            new CountDownTimer(CODE_WAIT_MS, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    button.setText(button.getContext().getString(R.string.login_code_wait,
                            (int) ((millisUntilFinished + 999) / 1000)));
                }

                @Override
                public void onFinish() {
                    button.setText(R.string.login_get_code);
                    button.setEnabled(true);
                }
            }.start();
        });
    }
}
