package com.rennolix.tjp.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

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
}
