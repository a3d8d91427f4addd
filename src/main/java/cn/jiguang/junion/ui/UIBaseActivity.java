/*
 * A base AppCompat activity with a helper that colours a given activity's status bar.
 */
package cn.jiguang.junion.ui;

import android.app.Activity;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The library's activities: AppCompat, with a coloured status bar.
 */
public class UIBaseActivity extends AppCompatActivity {

    public void setStatusBarColor(int color, Activity activity) {
        // The window must draw system bar backgrounds for setStatusBarColor to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
