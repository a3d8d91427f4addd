package cn.jiguang.junion.common.ui.mvp;

import android.os.Bundle;

/**
 * The logic of one page. JGBaseFragment makes it when the fragment is created, hands it the page
 * as its view and the fragment's arguments, and tells it when the page's views exist.
 */
public abstract class BasePresenter<V> {

    protected V view;

    void attachView(V view) {
        this.view = view;
    }

    /** The fragment's arguments, before the page's views are made. */
    public void onCreate(Bundle arguments) {
    }

    /** The page's views exist: the view may be called from here on. */
    public void onViewCreated() {
    }
}
