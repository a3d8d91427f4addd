/*
 * Hosts six login and registration screens as fragments in one container and switches between them
 * by index. The first time an index is shown, its fragment is built from the tag in menuList and
 * added; after that it is hidden and shown again. The fragments call back into the public methods
 * here. bynLogin and bynLoginV3 store a token and then chain into a user-info request, which
 * stores the user and closes the activity. A separate method requests a forgot-password SMS code.
 */
package com.rennolix.tjp.activity.login;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennolix.tjp.R;
import com.rennolix.tjp.base.BaseFragment;
import com.rennolix.tjp.base.BaseProjectFragment;
import com.rennolix.tjp.base.BaseProjectFragmentActivity;
import com.rennolix.tjp.biyingniao.model.BynBaseModel;
import com.rennolix.tjp.biyingniao.model.login.v2.BynTokenModel;
import com.rennolix.tjp.biyingniao.model.login.v3.BynTokenModelV3;
import com.rennolix.tjp.biyingniao.model.user.v2.BynUserModel;
import com.rennolix.tjp.biyingniao.model.user.v3.BynUserModelV3;
import com.rennolix.tjp.biyingniao.utils.BynHttpCallback;
import com.rennolix.tjp.biyingniao.utils.BynValidateCodeCallback;
import com.rennolix.tjp.biyingniao.utils.login.v2.BynLoginUtils;
import com.rennolix.tjp.biyingniao.utils.login.v3.BynLoginUtilsV3;
import com.rennolix.tjp.biyingniao.utils.register.BynRegisterUtils;
import com.rennolix.tjp.biyingniao.utils.user.v3.BynUserUtilsV3;
import com.rennolix.tjp.fragment.login.LoginForgetPasswordFragment;
import com.rennolix.tjp.fragment.login.LoginInvitationCodeFragment;
import com.rennolix.tjp.fragment.login.LoginMainFragment;
import com.rennolix.tjp.fragment.login.LoginPasswordFragment;
import com.rennolix.tjp.fragment.login.LoginSmsFragment;
import com.rennolix.tjp.fragment.register.RegisterMainFragment;
import com.rennolix.tjp.model.FragmentMenu;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseProjectFragmentActivity {

    /**
     * Index of the screen now shown; onKeyDown compares it with initPosition.
     */
    private int position = 0;
    /**
     * Each entry's position must equal its id, because setTabSelection only acts when getId()
     * matches the index it was given.
     */
    private List<FragmentMenu> menuList = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Replaced with a new transaction on every switch and committed at the end of setTabSelection.
     */
    private FragmentTransaction fragmentTransaction;

    private BaseFragment currentFragment;

    /**
     * Index of the screen opened first and the screen Back returns to. It must be 0 to 5, or
     * menuList.get throws in initTabSelection.
     */
    private int initPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the start index is known before any of the base-class
        // setup runs.
        initPosition = getIntent().getIntExtra("0", 0);
        super.onCreate(savedInstanceState);
        // Needs fragmentManager, which findViewById assigns, so it runs after super.onCreate.
        initTabSelection();
    }

    private void initTabSelection() {
        menuList.add(new FragmentMenu(0, "LoginMainFragment", null));
        menuList.add(new FragmentMenu(1, "LoginPasswordFragment", null));
        menuList.add(new FragmentMenu(2, "LoginSmsFragment", null));
        menuList.add(new FragmentMenu(3, "LoginInvitationCodeFragment", null));
        menuList.add(new FragmentMenu(4, "LoginForgetPasswordFragment", null));
        menuList.add(new FragmentMenu(5, "RegisterMainFragment", null));
        // Tags must match buildMenuFragment's cases exactly; an unmatched tag yields a null
        // fragment.
        setCurrentItem(menuList.get(initPosition).getId());
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.login_activity);
    }

    @Override
    public void findViewById() {
        setSysTitleColor(R.color.white, true);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void setListener() {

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
        return false;
    }

    private void setTabSelection(int index) {
        position = index;
        // 开启一个Fragment事务
        fragmentTransaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(fragmentTransaction);
        BaseFragment fragment = null;
        FragmentMenu fragmentMenu = menuList.get(index);
        // The guard skips both add and show when an entry's id differs from its position, and then
        // only the hides get committed.
        if (fragmentMenu.getId() == index) {
            if (fragmentMenu.getFragment() == null) {
                fragment = buildMenuFragment(fragmentMenu.getTag());
                fragmentMenu.setFragment(fragment);
                // First visit: the new fragment is stored in the menu entry so that later visits
                // show it instead of building it again. setCurrentItem records it as current
                // afterwards.
                fragmentTransaction.add(R.id.mainView, fragmentMenu.getFragment());
            } else {
                fragment = fragmentMenu.getFragment();
                setCurrentFragment(fragment);
                fragmentTransaction.show(fragmentMenu.getFragment());
                // A show in a transaction does not run the fragment's onResume, so it is called
                // directly for fragments already attached.
                if (fragmentMenu.getFragment().isAdded()) {
                    fragmentMenu.getFragment().onResume();
                }
            }
        }
        fragmentTransaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     */
    private void hideFragment(FragmentTransaction transaction) {
        for (FragmentMenu menu : menuList) {
            if (menu.getFragment() != null) {
                // Animations set before a hide apply to that hide and to the following show or add
                // in the same transaction. On the very first switch there are no fragments yet, so
                // the first screen is added without a slide.
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
                transaction.hide(menu.getFragment());
            }
        }
    }

    /**
     * 根据标签创建对应的fragment
     */
    public BaseFragment buildMenuFragment(String tag) {
        // Returns null for a tag not listed here, and setTabSelection would then add a null
        // fragment.
        BaseProjectFragment fragment = null;
        switch (tag) {
            case "LoginMainFragment":
                fragment = new LoginMainFragment();
                break;
            case "LoginPasswordFragment":
                fragment = new LoginPasswordFragment();
                break;
            case "LoginSmsFragment":
                fragment = new LoginSmsFragment();
                break;
            case "LoginInvitationCodeFragment":
                fragment = new LoginInvitationCodeFragment();
                break;
            case "LoginForgetPasswordFragment":
                fragment = new LoginForgetPasswordFragment();
                break;
            case "RegisterMainFragment":
                fragment = new RegisterMainFragment();
                break;

        }

        return fragment;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public void switchLoginMainFragment() {
        // Each switch method maps to a fixed index in menuList: 0 main, 1 password, 2 SMS, 3
        // invitation code, 4 forgot password, 5 register.
        setCurrentItem(0);
    }

    public void switchLoginPasswordFragment() {
        setCurrentItem(1);
    }

    public void switchLoginSmsFragment() {
        setCurrentItem(2);
    }

    public void switchLoginInvitationCodeFragment() {
        setCurrentItem(3);
    }

    public void switchLoginForgetPasswordFragment() {
        setCurrentItem(4);
    }

    public void switchRegisterMainFragment() {
        setCurrentItem(5);
    }

    public void setCurrentItem(int to) {
        setTabSelection(to);
        // Reads the fragment back from menuList after setTabSelection, because on a first visit it
        // has only just been created there.
        setCurrentFragment(menuList.get(to).getFragment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not retrace the visited screens. For example, if the activity started at 1
            // and the user went 1→2→4, Back jumps straight to 1, and pressing it again there
            // closes the activity.
            if (position == initPosition) {
                finishActivity();
            } else {
                setCurrentItem(initPosition);
            }
        }
        // Returns false for every key, including Back after it has been handled here.
        return false;
    }


    public void getUserInfo() {

        // Called after the token is stored, so the request is presumably authorised by that token.
        // The result is parsed as BynUserModel and saved in bynSpImp before the activity closes.
        BynUserUtilsV3.getInstance(LoginActivity.this).getUserInfo(new BynHttpCallback() {
            @Override
            public void onSuccessCallback(String body, BynBaseModel baseModel) {
                BynUserModel bynUserModel = gson.fromJson(baseModel.data, BynUserModel.class);
                bynSpImp.setUserModel(bynUserModel);
                showToast("登录成功");
                finishActivity();
            }


            @Override
            public void onFailureCallback(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onAuthorizationFailureCallback() {
                // When the server rejects authorisation, the user is sent to the login screen
                // named by getLoginActivity.
                jumpActivity(getLoginActivity());
            }

            @Override
            public void onComplete() {

            }


            @Override
            public void onSuccessCallback(String body) {

            }


        });
    }

    public void bynLogin(String jsonObject) {
        showSweetDialogLoading("登陆中...");
        BynLoginUtils.getInstance(this).login(jsonObject, new BynHttpCallback() {
            @Override
            public void onSuccessCallback(String body, BynBaseModel baseModel) {
                BynTokenModel bynTokenModel = gson.fromJson(baseModel.data, BynTokenModel.class);
                // The token is saved before getUserInfo runs, and the user-info request depends on
                // it.
                bynSpImp.setToken(bynTokenModel.getToken());
                getUserInfo();
            }

            @Override
            public void onFailureCallback(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onAuthorizationFailureCallback() {

            }

            @Override
            public void onComplete() {
                // Fires when the login call finishes, so the user-info request that follows runs
                // without the loading dialog.
                dismissSweetAlertLoadingDialog();
            }


            @Override
            public void onSuccessCallback(String body
            ) {

            }
        });
    }

    /**
     * Same flow as bynLogin, but stores into bynSpImpV3 and continues with getUserInfoV3.
     */
    public void bynLoginV3(String jsonObject) {
        showSweetDialogLoading("登陆中...");
        BynLoginUtilsV3.getInstance(this).login(jsonObject, new BynHttpCallback() {
            @Override
            public void onSuccessCallback(String body, BynBaseModel baseModel) {
                // Unlike bynLogin, the token goes into bynSpImpV3.
                BynTokenModelV3 bynTokenModel = gson.fromJson(baseModel.data, BynTokenModelV3.class);
                bynSpImpV3.setToken(bynTokenModel.getToken());
                getUserInfoV3();
            }

            @Override
            public void onFailureCallback(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onAuthorizationFailureCallback() {

            }

            @Override
            public void onComplete() {
                dismissSweetAlertLoadingDialog();
            }

            @Override
            public void onSuccessCallback(String body
            ) {

            }
        });
    }

    public void getUserInfoV3() {

        BynUserUtilsV3.getInstance(LoginActivity.this).getUserInfo(new BynHttpCallback() {
            @Override
            public void onSuccessCallback(String body, BynBaseModel baseModel) {
                BynUserModelV3 bynUserModel = gson.fromJson(baseModel.data, BynUserModelV3.class);
                bynSpImpV3.setUserModel(bynUserModel);
                showToast("登陆成功");
                // RESULT_OK is set before finishing, so a screen that opened this activity for a
                // result can tell that login succeeded. A Back-key exit sets no result.
                setResult(RESULT_OK);
                finishActivity();
            }


            @Override
            public void onFailureCallback(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onAuthorizationFailureCallback() {
                jumpActivity(getLoginActivity());
            }

            @Override
            public void onComplete() {

            }


            @Override
            public void onSuccessCallback(String body) {

            }


        });
    }

    /**
     * The caller's callback fires only on success, after the server's message is shown. On failure
     * the caller only sees a toast.
     */
    public void bynPhoneValidateCodeByForgetPassword(String jsonObject, BynValidateCodeCallback callback) {
        showSweetDialogLoading("获取中...");
        BynRegisterUtils.getInstance(this).getPhoneValidateCodeByForgetPassword(jsonObject, new BynHttpCallback() {
            @Override
            public void onSuccessCallback(String body, BynBaseModel baseModel) {
                showToast(baseModel.msg);
                callback.onSuccessCallback();

            }

            @Override
            public void onFailureCallback(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onAuthorizationFailureCallback() {

            }

            @Override
            public void onComplete() {
                dismissSweetAlertLoadingDialog();
            }


            @Override
            public void onSuccessCallback(String body
            ) {

            }
        });
    }


}
