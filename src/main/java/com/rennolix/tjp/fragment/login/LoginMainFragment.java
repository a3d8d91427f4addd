/*
 * Wires the first login screen's seven taps: five swap which screen the host shows, and two open
 * the agreement pages as activities. It keeps no view fields and looks each view up in mRootView
 * when the listeners are set.
 */
package com.rennolix.tjp.fragment.login;

import android.os.Bundle;
import android.view.View;

import com.rennolix.tjp.R;
import com.rennolix.tjp.activity.login.PrivacyAgreementActivity;
import com.rennolix.tjp.activity.login.UserAgreementActivity;

/**
 * The first login screen: leads to the other screens and to the two agreement pages.
 */
public class LoginMainFragment extends LoginBaseFragment {

    @Override
    public int setFragmentContentView() {
        return R.layout.login_main_fragment;
    }

    /**
     * No views are kept here; setFragmentListener finds each one in mRootView instead.
     */
    @Override
    public void findFragmentViewById(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void setFragmentListener() {
        mRootView.findViewById(R.id.btnPasswordLogin).setOnClickListener(v -> login().switchLoginPasswordFragment());
        mRootView.findViewById(R.id.btnSmsLogin).setOnClickListener(v -> login().switchLoginSmsFragment());
        mRootView.findViewById(R.id.btnInvitationCode).setOnClickListener(v -> login().switchLoginInvitationCodeFragment());
        mRootView.findViewById(R.id.btnRegister).setOnClickListener(v -> login().switchRegisterMainFragment());
        mRootView.findViewById(R.id.tvForgetPassword).setOnClickListener(v -> login().switchLoginForgetPasswordFragment());
        // Both agreement pages are started through the host's jumpActivity rather than swapped in
        // as screens of the host.
        mRootView.findViewById(R.id.tvUserAgreement).setOnClickListener(v -> login().jumpActivity(UserAgreementActivity.class));
        mRootView.findViewById(R.id.tvPrivacyAgreement).setOnClickListener(v -> login().jumpActivity(PrivacyAgreementActivity.class));
    }
}
