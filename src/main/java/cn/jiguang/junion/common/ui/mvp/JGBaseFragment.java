package cn.jiguang.junion.common.ui.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page with its presenter. The presenter is made in onCreate and gets the fragment as its view;
 * the page's view comes from onCreateContentView and is set up in initView. onShow tells the page
 * it became visible (resumed) or not (paused).
 */
public abstract class JGBaseFragment<P extends BasePresenter> extends Fragment {

    protected P presenter;
    private boolean show;

    /** The page's presenter, made once when the fragment is created. */
    protected abstract P createPresenter();

    public abstract View onCreateContentView(LayoutInflater inflater);

    public abstract void initView(View view);

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
        presenter.onCreate(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = onCreateContentView(inflater);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        onShow(false);
    }

    /** Subclasses call through first, so isShow() already answers the new state. */
    protected void onShow(boolean isShow) {
        show = isShow;
    }

    public boolean isShow() {
        return show;
    }

    /** true when the page handled the back key itself. */
    public boolean onBackPressed() {
        return false;
    }
}
