package com.rennolix.tjp.model;

import com.rennolix.tjp.base.BaseFragment;

/**
 * One screen of a host that shows its fragments one at a time: its index, its tag and the fragment
 * once built.
 */
public class FragmentMenu {

    private int id;
    private String tag;
    private BaseFragment fragment;

    public FragmentMenu(int id, String tag, BaseFragment fragment) {
        this.id = id;
        this.tag = tag;
        this.fragment = fragment;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
