/*
 * Hosts one video page on a black status bar. It reads the item from the launch intent or from
 * saved state and passes the same values to a JGVideoFragment as arguments, saving them again for
 * recreation. A new intent reaching the running activity goes to the existing fragment instead of
 * rebuilding it. Pause, resume and back are passed to the fragment when it is a JGVideoFragment,
 * and pause and resume only while it is added.
 */
package cn.jiguang.junion.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.util.ToastUtil;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.ui.UIBaseActivity;
import cn.jiguang.junion.videodetail.MediaInfoReceiver;

public class VideoActivity extends UIBaseActivity {

    private MediaInfo mediaInfo;
    private boolean showComment;
    private Fragment videoFragment;

    @Keep
    public static void start(Context context, MediaInfo mediaInfo, boolean showComment) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("data", mediaInfo);
        intent.putExtra("show_comment", showComment);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Keep
    public static void start(Context context, MediaInfo mediaInfo) {
        start(context, mediaInfo, false);
    }

    @Keep
    public static void start(Context context, String videoId) {
        // Only the id is set; the page's detail request fills in provider, title, image, time and
        // share link later.
        MediaInfo info = new MediaInfo();
        info.setVideo_id(videoId);
        start(context, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.BLACK, this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the window show over the lock screen and asks for the keyguard to be dismissed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.jg_activity_video);

        // Saved state wins over the intent, so after recreation the item last delivered by
        // onNewIntent is used.
        getIntentData(savedInstanceState);

        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.getVideo_id())) {
            ToastUtil.show(this, R.string.jg_video_null);
            this.finish();
        }

        videoFragment = JGVideoFragment.newInstance();
        Bundle bundle = new Bundle();
        if (mediaInfo != null) {
            bundle.putSerializable("data", mediaInfo);
            bundle.putBoolean("show_comment", showComment);

        }
        videoFragment.setArguments(bundle);
        // replace swaps out any fragment already in the layout. commitAllowingStateLoss lets the
        // commit proceed even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_root, videoFragment).commitAllowingStateLoss();
    }

    private void getIntentData(Bundle bundle) {
        if (bundle == null && getIntent() != null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mediaInfo = (MediaInfo) bundle.getSerializable("data");
            showComment = bundle.getBoolean("show_comment");
        }
    }

    /**
     * Hands the new item to the existing fragment instead of creating a new page, and keeps it as
     * the page's item for saved state. A null item is ignored by setMediaInfo.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, this reads only the new intent and never saved state.
        MediaInfo mediaInfo = getMediaInfo(intent);
        if (mediaInfo != null) {
            this.mediaInfo = mediaInfo;
            setIntent(intent);
        }
        if (videoFragment instanceof MediaInfoReceiver) {
            ((MediaInfoReceiver) videoFragment).setMediaInfo(mediaInfo);
        }
    }

    private MediaInfo getMediaInfo(@Nullable Intent intent) {
        if (intent != null) {
            return (MediaInfo) intent.getSerializableExtra("data");
        }
        return null;
    }

    @Keep
    public void pauseVideo() {
        if (videoFragment != null && videoFragment.isAdded() && videoFragment instanceof JGVideoFragment) {
            ((JGVideoFragment) videoFragment).pausePlayer();
        }
    }

    @Keep
    public void resumeVideo() {
        if (videoFragment != null && videoFragment.isAdded() && videoFragment instanceof JGVideoFragment) {
            ((JGVideoFragment) videoFragment).resumePlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", mediaInfo);
        outState.putBoolean("show_comment", showComment);
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the press while it leaves full screen or closes the album pop-up.
        if (videoFragment instanceof JGVideoFragment && ((JGVideoFragment) videoFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
