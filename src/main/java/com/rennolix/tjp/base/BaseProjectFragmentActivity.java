package com.rennolix.tjp.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.rennolix.tjp.R;
import com.rennolix.tjp.activity.login.LoginActivity;
import com.rennolix.tjp.biyingniao.sp.BynSpImp;

/**
 * The app's activities: onCreate runs the subclass's setContentView(), findViewById() and setListener() hooks,
 * honouring isFullScreen(), isIntentAnimation() (slide in on open, slide out on close) and isTitleView() (a title
 * bar with a title and a left button above the content).
 */
public abstract class BaseProjectFragmentActivity extends AppCompatActivity {

    protected Gson gson = new Gson();

    /** The stored login of the user service's V2 and V3 APIs. */
    protected BynSpImp bynSpImp;
    protected BynSpImp bynSpImpV3;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        bynSpImp = new BynSpImp(this, "byn_v2");
        bynSpImpV3 = new BynSpImp(this, BynSpImp.V3);
        if (isIntentAnimation()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
        setContentView();
        findViewById();
        setListener();
    }

    public abstract void setContentView();

    public abstract void findViewById();

    public abstract void setListener();

    protected abstract boolean isFullScreen();

    protected abstract boolean isIntentAnimation();

    protected abstract boolean isTitleView();

    /** Whether the page watches the clipboard; the app has no clipboard feature. */
    public boolean initClipboard() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(inflate(getLayoutInflater(), layoutResID, null, isTitleView()));
    }

    /** The layout, under the title bar when titled. */
    static View inflate(LayoutInflater inflater, int layoutResID, ViewGroup parent, boolean titled) {
        if (!titled) {
            return inflater.inflate(layoutResID, parent, false);
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.title_bar, root, true);
        inflater.inflate(layoutResID, root, true);
        return root;
    }

    static void setTitleView(View root, String title) {
        ((TextView) root.findViewById(R.id.title_text)).setText(title);
    }

    static void setLeft1Btn(View root, int drawableRes, View.OnClickListener listener) {
        setTitleButton(root, R.id.title_left1_btn, drawableRes, listener);
    }

    /** Shows the title bar's button of that id with the picture, the word it stands for and the click. */
    static void setTitleButton(View root, int id, int drawableRes, View.OnClickListener listener) {
        ImageView button = root.findViewById(id);
        button.setImageResource(drawableRes);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        TextView word = root.findViewById(id == R.id.title_left1_btn ? R.id.title_left1_word : R.id.title_right1_word);
        word.setText(drawableRes == R.drawable.icon_close_black ? R.string.title_close
                : drawableRes == R.drawable.icon_share_2 ? R.string.title_share : R.string.title_back);
        word.setOnClickListener(listener);
        word.setVisibility(View.VISIBLE);
    }

    /** Colours the status bar; dark icons on a light colour. */
    public void setSysTitleColor(int colorRes, boolean darkIcons) {
        setStatusBarColor(ContextCompat.getColor(this, colorRes), darkIcons, 0);
    }

    /** Colours the status bar (dark icons when darkIcons), adding those system UI flags. */
    void setStatusBarColor(int color, boolean darkIcons, int flags) {
        getWindow().setStatusBarColor(color);
        View decor = getWindow().getDecorView();
        flags |= decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setTitleView(String title) {
        setTitleView(getWindow().getDecorView(), title);
    }

    public void setLeft1Btn(int drawableRes, View.OnClickListener listener) {
        setLeft1Btn(getWindow().getDecorView(), drawableRes, listener);
    }

    public void finishActivity() {
        finish();
        if (isIntentAnimation()) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    /** Starts the activity with the extra key = value; this one finishes when isFinish. */
    public void jumpActivity(Class<?> cls, boolean isFinish, String key, String value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(key, value);
        startActivity(intent);
        if (isFinish) {
            finishActivity();
        }
    }

    public void jumpActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public Class<?> getLoginActivity() {
        return LoginActivity.class;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSweetDialogLoading(String msg) {
        dismissSweetAlertLoadingDialog();
        loadingDialog = ProgressDialog.show(this, null, msg, true, false);
    }

    public void dismissSweetAlertLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
