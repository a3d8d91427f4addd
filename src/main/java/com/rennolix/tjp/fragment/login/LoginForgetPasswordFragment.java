/*
 * Shows the forget-password form and sends the typed phone to the host's password-reset code
 * request, with the shared countdown on the button.
 */
package com.rennolix.tjp.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennolix.tjp.R;

/**
 * Asks for a password-reset SMS code for the phone.
 */
public class LoginForgetPasswordFragment extends LoginBaseFragment {

    private EditText etPhone;
    private Button btnGetCode;

    @Override
    public int setFragmentContentView() {
        return R.layout.login_forget_password_fragment;
    }

    @Override
    public void findFragmentViewById(View rootView, Bundle savedInstanceState) {
        etPhone = rootView.findViewById(R.id.etPhone);
        btnGetCode = rootView.findViewById(R.id.btnGetCode);
    }

    @Override
    public void setFragmentListener() {
        // requestCode trims the phone text and disables this button for the wait only once the
        // host reports the code sent, so a failed request leaves it usable.
        btnGetCode.setOnClickListener(v -> requestCode(etPhone, btnGetCode));
    }
}
