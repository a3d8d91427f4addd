/*
 * Every test opens VideoActivity the way the library does: it runs a static start call, takes the
 * intent that call recorded on the shadow application, and builds the activity from that intent.
 * Helpers read the related-video RecyclerView, the section texts in it, and the video id of the
 * player held by the page's PlayerEngine. UI changes and reports arrive asynchronously, so the
 * checks poll with waitFor.
 */
package cn.jiguang.junion.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.ReportApi;
import cn.jiguang.junion.R;
import cn.jiguang.junion.ag.PlayerEngine;
import cn.jiguang.junion.common.util.FollowCache;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.data.user.JGUser;
import cn.jiguang.junion.repository.MediaListRepository;
import cn.jiguang.junion.ui.configs.FeedConfig;
import support.TestSupport;

/** The video detail page (VideoActivity, JGVideoFragment, VideoPresenter) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private VideoActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Clears any user hash left behind by failedFollowIsUndone, so follow state starts with no
        // user.
        JGUser.getInstance().setUserHash(null);
        // Every source played gets a 60 s duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Opens the page the way the library's entry call does. */
    private ActivityController<VideoActivity> open(Runnable start) {
        start.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume with the captured intent.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.ui_recycler_relation);
    }

    private String text(int id) {
        TextView view = list().findViewById(id);
        // Returns null while the view is not yet bound, so waitFor conditions can poll safely.
        return view == null ? null : view.getText().toString();
    }

    private PlayerEngine engine() {
        // Looks up the engine for the page's player layout with the same arguments each time, so
        // every call returns the page's engine.
        return PlayerEngine.getOrCreate((ViewGroup) activity.findViewById(R.id.player_layout), 1, "PAGE_DETAIL");
    }

    private String playing() {
        PlayerEngine engine = engine();
        // Null until a player exists, which lets playing() be polled too.
        return engine.getPlayer() == null ? null : engine.getPlayer().getPlayData().videoId;
    }

    private View row(int position) {
        // The view holder must already be laid out; the tests wait for
        // findViewHolderForAdapterPosition before calling this.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void opensDetailPlaysAndSwitchesToRelatedVideo() throws Exception {
        List<String> told = new ArrayList<>();
        // Collects every video id passed to the related-video listener.
        FeedConfig.getInstance().setOnRelateVideoListener(told::add);
        open(() -> VideoActivity.start(app, "v3"));

        TestSupport.waitFor(() -> "Street food tour".equals(text(R.id.jg_section_title)));
        assertEquals("cp1", text(R.id.jg_section_provider));
        assertEquals("http://localhost:18099/content/img/v3.jpg",
                activity.findViewById(R.id.iv_media_cover).getTag(R.id.jg_image_url));
        // Once the detail is shown, the loading view is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.ui_loading).getVisibility());
        // Head, the channel's other videos (one page of 4), the no-data footer.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 6);
        assertEquals("Mountain trail at dawn", ((TextView) row(1).findViewById(R.id.jg_related_title)).getText().toString());
        // The footer is scrolled into view so its holder is bound before its text is read.
        list().scrollToPosition(5);
        TestSupport.waitFor(() -> list().findViewHolderForAdapterPosition(5) != null);
        assertEquals(activity.getString(R.string.jg_footer_no_data), ((TextView) row(5)).getText().toString());
        // Scrolling back binds row 1 again, for the exposure report and the click below.
        list().scrollToPosition(0);
        TestSupport.waitFor(() -> list().findViewHolderForAdapterPosition(1) != null);
        TestSupport.waitFor(() -> "v3".equals(playing()));
        // Waits until a related_expose report for v1 has reached the report server.
        TestSupport.waitFor(() -> !ReportApi.received("/report").stream()
                .filter(r -> "related_expose".equals(r.get("event").getAsString()) && "v1".equals(r.get("video_id").getAsString()))
                .findAny().isEmpty());

        // Tapping a related row replaces the section title and the playing video in place.
        row(1).performClick();
        TestSupport.waitFor(() -> "Mountain trail at dawn".equals(text(R.id.jg_section_title)) && "v1".equals(playing()));
        // The listener is told exactly once, with the new id.
        assertEquals(List.of("v1"), told);

        TextView follow = list().findViewById(R.id.jg_section_follow);
        assertEquals(activity.getString(R.string.jg_video_follow), follow.getText().toString());
        // Each tap flips the button's text and the follow cache; two taps bring it back to the
        // unfollowed text.
        follow.performClick();
        assertEquals(activity.getString(R.string.jg_video_followed), follow.getText().toString());
        assertTrue(FollowCache.getInstance().isFollowed("cp1"));
        follow.performClick();
        assertEquals(activity.getString(R.string.jg_video_follow), follow.getText().toString());
    }

    @Test
    public void emptyIdToastsAndFinishes() {
        open(() -> VideoActivity.start(app, ""));
        // An empty id shows the jg_video_null toast and finishes the activity at once.
        assertEquals(app.getString(R.string.jg_video_null), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesFullScreenThenClosesAlbum() throws Exception {
        // A MediaInfo with album_info opens the page through the MediaInfo overload of start.
        MediaInfo withAlbum = new Gson().fromJson("{\"video_id\":\"v1\",\"album_info\":{\"album_id\":\"a1\"}}", MediaInfo.class);
        open(() -> VideoActivity.start(app, withAlbum));
        TestSupport.waitFor(() -> "v1".equals(playing()));

        assertTrue(engine().enterFullScreen());
        // While in full screen, the back press only returns to portrait and the activity stays
        // open.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        // With an album, the list's heads are the video's section, with its provider, and the album card.
        TestSupport.waitFor(() -> "cp1".equals(text(R.id.jg_section_provider)) && list().findViewHolderForAdapterPosition(1) != null);
        // Row 1 is the album card; tapping it opens the album list with two items and reports
        // album_click for a1.
        row(1).performClick();
        TestSupport.waitFor(() -> {
            RecyclerView albumList = activity.findViewById(R.id.jg_album_list);
            return albumList != null && albumList.getAdapter().getItemCount() == 2;
        });
        assertTrue(ReportApi.received("/report").stream().anyMatch(r -> "album_click".equals(r.get("event").getAsString())
                && "a1".equals(r.get("object_id").getAsString())));

        // The first back press closes the album list, and only the second finishes the activity.
        activity.onBackPressed();
        TestSupport.waitFor(() -> activity.findViewById(R.id.jg_album_list).getVisibility() != View.VISIBLE
                || !activity.findViewById(R.id.jg_album_list).isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentSwitchesInPlace() throws Exception {
        ActivityController<VideoActivity> controller = open(() -> VideoActivity.start(app, "v3"));
        TestSupport.waitFor(() -> "Street food tour".equals(text(R.id.jg_section_title)));
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.layout_root);

        // Starting from the activity delivers the next intent to the same controller through
        // newIntent.
        VideoActivity.start(activity, "v5");
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        // The new item's provider comes with its detail: a follow tap before that does nothing.
        list().findViewById(R.id.jg_section_follow).performClick();
        TestSupport.waitFor(() -> "Old town walk".equals(text(R.id.jg_section_title)) && "v5".equals(playing()));
        // The same fragment instance is still in layout_root, so the switch reused the page.
        assertSame(page, activity.getSupportFragmentManager().findFragmentById(R.id.layout_root));

        // Recreated (e.g. rotated), the page restores the new item.
        activity = controller.recreate().get();
        TestSupport.waitFor(() -> "Old town walk".equals(text(R.id.jg_section_title)));
    }

    @Test
    public void detailOfALeftVideoIsDropped() throws Exception {
        ActivityController<VideoActivity> controller = open(() -> VideoActivity.start(app, "v3"));
        TestSupport.waitFor(() -> "Street food tour".equals(text(R.id.jg_section_title)) && list().findViewHolderForAdapterPosition(1) != null);

        // v1's detail is asked for, then the page moves on to a video the server does not know.
        row(1).performClick();
        VideoActivity.start(activity, "v404");
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        // The unknown video puts the loading view back on screen.
        TestSupport.waitFor(() -> activity.findViewById(R.id.ui_loading).getVisibility() == View.VISIBLE);
        long until = System.currentTimeMillis() + 500;
        // Waits 500 ms so that any late answer could arrive.
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        // Neither v1's late detail nor the failed v404 request replaced v3's title.
        assertEquals("Street food tour", text(R.id.jg_section_title));
    }

    @Test
    public void failedFollowIsUndone() throws Exception {
        List<Object> answers = new ArrayList<>();
        // Follows cp1 as user "follower" through the repository before the page opens.
        MediaListRepository.setFollowStatus("cp1", 0, "follower", TestSupport.record(answers));
        TestSupport.waitFor(() -> !answers.isEmpty());
        JGUser.getInstance().setUserHash("follower");
        open(() -> VideoActivity.start(app, "v3"));
        String followed = activity.getString(R.string.jg_video_followed);
        // The page reads that follow and shows the followed text.
        TestSupport.waitFor(() -> followed.equals(text(R.id.jg_section_follow)));
        // Points the API at a path that fails, so the follow request cannot succeed.
        ApiUrls.setApiUrl(ApiUrls.HOST + "/offline");
        try {
            list().findViewById(R.id.jg_section_follow).performClick();
            // The tap changes the text at once, before any answer, and the failure then switches
            // it back to followed.
            assertEquals(activity.getString(R.string.jg_video_follow), text(R.id.jg_section_follow));
            TestSupport.waitFor(() -> followed.equals(text(R.id.jg_section_follow)));
        } finally {
            // Runs in finally, so the API URL is reset even if an assertion fails.
            ApiUrls.setApiUrl(null);
        }
    }
}
