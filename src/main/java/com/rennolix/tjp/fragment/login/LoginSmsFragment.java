/*
 * Holds the SMS login form: the code button runs the shared requestCode countdown for the phone,
 * and the login button sends phone and code to the host's V2 login.
 */
package com.rennolix.tjp.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rennolix.tjp.R;

/**
 * Logs in with phone and SMS code through the V2 API; the code button asks for a code.
 */
public class LoginSmsFragment extends LoginBaseFragment {

    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;
    private View btnLogin;

    @Override
    public int setFragmentContentView() {
        return R.layout.login_sms_fragment;
    }

    @Override
    public void findFragmentViewById(View rootView, Bundle savedInstanceState) {
        etPhone = rootView.findViewById(R.id.etPhone);
        etCode = rootView.findViewById(R.id.etCode);
        btnGetCode = rootView.findViewById(R.id.btnGetCode);
        btnLogin = rootView.findViewById(R.id.btnLogin);
    }

    @Override
    public void setFragmentListener() {
        btnGetCode.setOnClickListener(v -> requestCode(etPhone, btnGetCode));
        // Phone and code are read and trimmed on each tap, so a code typed after the countdown
        // started is the one sent.
        btnLogin.setOnClickListener(v -> {
            JsonObject json = new JsonObject();
            json.addProperty("phone", text(etPhone));
            json.addProperty("code", text(etCode));
            // Unlike the password screen, this goes to bynLogin, the V2 call, with the key code in
            // place of password.
            login().bynLogin(json.toString());
        });
    }
}
