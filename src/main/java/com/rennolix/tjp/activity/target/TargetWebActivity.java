package com.rennolix.tjp.activity.target;

import android.os.Bundle;
import android.view.KeyEvent;

import com.rennolix.tjp.R;
import com.rennolix.tjp.base.BaseProjectFragmentActivity;
import com.rennolix.tjp.fragment.target.TargetWebFragment;

import java.util.HashMap;

/**
 * Shows a TargetWebFragment with the intent's extras as its arguments ("1": the target, "2": a title) and
 * hands it the key events. Started with no target (as the app's launcher) it opens the mall page.
 */
public class TargetWebActivity extends BaseProjectFragmentActivity {

    private TargetWebFragment fragment;

    @Override
    public void setContentView() {
        setContentView(R.layout.target_web_activity);
    }

    @Override
    public void findViewById() {
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (!args.containsKey("1")) {
            HashMap<String, String> mall = new HashMap<>();
            mall.put("url", getString(R.string.yz_mall_url, getString(R.string.yz_domain), getString(R.string.yz_i)));
            args.putSerializable("1", mall);
        }
        fragment = new TargetWebFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.target_web_container, fragment).commitNow();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return fragment.onKeyDown(keyCode, event);
    }
}
