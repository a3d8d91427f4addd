package com.rennolix.tjp.fragment.login;

import android.os.Bundle;
import android.view.View;

import com.rennolix.tjp.R;

/**
 * The invitation-code form; nothing is sent from it, its back button returns to the first screen.
 */
public class LoginInvitationCodeFragment extends LoginBaseFragment {

    @Override
    public int setFragmentContentView() {
        return R.layout.login_invitation_code_fragment;
    }

    @Override
    public void findFragmentViewById(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void setFragmentListener() {
        mRootView.findViewById(R.id.ivBack).setOnClickListener(v -> login().switchLoginMainFragment());
    }
}
