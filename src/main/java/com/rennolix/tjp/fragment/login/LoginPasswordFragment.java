/*
 * Collects phone and password into a JSON object and hands it to the host's V3 login as a string,
 * leaving the request and its answer to the host.
 */
package com.rennolix.tjp.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rennolix.tjp.R;

/**
 * Logs in with phone and password through the V3 API.
 */
public class LoginPasswordFragment extends LoginBaseFragment {

    private EditText etPhone;
    private EditText etPassword;
    private View btnLogin;

    @Override
    public int setFragmentContentView() {
        return R.layout.login_password_fragment;
    }

    @Override
    public void findFragmentViewById(View rootView, Bundle savedInstanceState) {
        etPhone = rootView.findViewById(R.id.etPhone);
        etPassword = rootView.findViewById(R.id.etPassword);
        btnLogin = rootView.findViewById(R.id.btnLogin);
    }

    @Override
    public void setFragmentListener() {
        // The fields are read on each tap and trimmed, so spaces around the phone or password are
        // not sent.
        btnLogin.setOnClickListener(v -> {
            JsonObject json = new JsonObject();
            json.addProperty("phone", text(etPhone));
            json.addProperty("password", text(etPassword));
            // The keys phone and password are what the host receives as the form's field names.
            login().bynLoginV3(json.toString());
        });
    }
}
