package com.rennolix.tjp.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.rennolix.tjp.R;
import com.rennolix.tjp.utils.TjpUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * A page of the app inside a {@link BaseProjectFragmentActivity}: its own title bar when isTitleView(), and the
 * host's close, toast and loading dialog.
 */
public abstract class BaseProjectFragment extends BaseFragment {

    protected Gson gson = new Gson();

    protected abstract boolean isIntentAnimation();

    protected abstract boolean isTitleView();

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return BaseProjectFragmentActivity.inflate(inflater, setFragmentContentView(), container, isTitleView());
    }

    protected BaseProjectFragmentActivity host() {
        return (BaseProjectFragmentActivity) requireActivity();
    }

    public void setTitleView(String title) {
        BaseProjectFragmentActivity.setTitleView(mRootView, title);
    }

    public void setLeft1Btn(int drawableRes, View.OnClickListener listener) {
        BaseProjectFragmentActivity.setLeft1Btn(mRootView, drawableRes, listener);
    }

    public void finishActivity() {
        host().finishActivity();
    }

    public void showToast(String msg) {
        host().showToast(msg);
    }

    public void showSweetDialogLoading(String msg) {
        host().showSweetDialogLoading(msg);
    }

    public void dismissSweetAlertLoadingDialog() {
        host().dismissSweetAlertLoadingDialog();
    }

    /** Hooks for the host to have the page refresh, or take an object; pages that take none ignore them. */
    public void post() {
    }

    public void post(Object o) {
    }

    /** The host's key events; true when the page used the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setRight1Btn(int drawableRes, View.OnClickListener listener) {
        BaseProjectFragmentActivity.setTitleButton(mRootView, R.id.title_right1_btn, drawableRes, listener);
    }

    /** Lays the page out under a status bar of that colour (dark icons when darkIcons), root kept clear of it. */
    public void setSysTranslucentTitleColor(int color, View root, boolean darkIcons) {
        host().setStatusBarColor(color, darkIcons, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        root.setFitsSystemWindows(true);
        root.requestApplyInsets();
    }

    /** Starts the activity with the data as extras; the host finishes when isFinish. */
    public void jumpActivity(Class<?> cls, boolean isFinish, Map<String, Object> data) {
        startActivity(intent(cls, data));
        if (isFinish) {
            finishActivity();
        }
    }

    /** Starts the activity; its result comes back to this page's onActivityResult. */
    public void onStartActivityForResult(int requestCode, Class<?> cls) {
        onStartActivityForResult(requestCode, cls, null);
    }

    public void onStartActivityForResult(int requestCode, Class<?> cls, Map<String, Object> data) {
        startActivityForResult(intent(cls, data), requestCode);
    }

    public Class<?> getLoginActivity() {
        return host().getLoginActivity();
    }

    /** The logged-in V3 user's id, "" when logged out. */
    public String getLoginUserId() {
        return TjpUtils.getLoginUserId(requireContext());
    }

    private Intent intent(Class<?> cls, Map<String, Object> data) {
        Intent intent = new Intent(requireActivity(), cls);
        if (data != null) {
            for (Map.Entry<String, Object> extra : data.entrySet()) {
                intent.putExtra(extra.getKey(), (Serializable) extra.getValue());
            }
        }
        return intent;
    }
}
