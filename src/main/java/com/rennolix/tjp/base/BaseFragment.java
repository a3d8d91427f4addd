/*
 * Splits the Fragment lifecycle into abstract hooks for subclasses. It keeps the inflated root in
 * mRootView so helpers can look up views in it after onCreateView.
 */
package com.rennolix.tjp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The app's fragments: onCreate runs onFragmentCreate(); the view is what inflateContentView() makes of the layout
 * setFragmentContentView() names, handed to findFragmentViewById() and then setFragmentListener(); onFragmentActivityCreated() follows once the
 * host activity is created.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Null until onCreateView runs. It is set before findFragmentViewById is called, so subclasses
     * can use either the parameter or this field.
     */
    protected View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentCreate();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // inflateContentView decides how the layout is built; BaseProjectFragment, for one,
        // inflates the id from setFragmentContentView there.
        mRootView = inflateContentView(inflater, container);
        findFragmentViewById(mRootView, savedInstanceState);
        // Listeners are attached after the views are found, so this hook can use fields set in
        // findFragmentViewById.
        setFragmentListener();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super returns, so the subclass hook sees the host activity already created.
        onFragmentActivityCreated();
    }

    protected abstract View inflateContentView(LayoutInflater inflater, ViewGroup container);

    public abstract void onFragmentCreate();

    public abstract int setFragmentContentView();

    public abstract void findFragmentViewById(View rootView, Bundle savedInstanceState);

    public abstract void setFragmentListener();

    public void onFragmentActivityCreated() {
    }
}
