package com.rennolix.tjp.fragment.register;

import android.os.Bundle;
import android.view.View;

import com.rennolix.tjp.R;
import com.rennolix.tjp.fragment.login.LoginBaseFragment;

/**
 * The register form; nothing is sent from it, its back button returns to the first screen.
 */
public class RegisterMainFragment extends LoginBaseFragment {

    @Override
    public int setFragmentContentView() {
        return R.layout.register_main_fragment;
    }

    @Override
    public void findFragmentViewById(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void setFragmentListener() {
        mRootView.findViewById(R.id.ivBack).setOnClickListener(v -> login().switchLoginMainFragment());
    }
}
