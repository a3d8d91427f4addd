/*
 * Runs under Robolectric and checks MediaListRepository's detail and follow calls and
 * PlayRepository's play requests against the backend that TestSupport.backend starts. Each
 * repository callback comes from TestSupport.record and appends its result to answers. next()
 * waits for the next entry, so a test reads the answers strictly in call order.
 */
package cn.jiguang.junion.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.junion.ae.PlayRepository;
import cn.jiguang.junion.common.net.BaseEntity;
import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.data.entity.CpIsFollowEntity;
import cn.jiguang.junion.data.entity.MediaDetail;
import cn.jiguang.junion.data.entity.Play;
import cn.jiguang.junion.player.ylplayer.PlayCallback;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MediaListRepositoryTest {

    /** What each callback got, in order (TestSupport.record). */
    private final List<Object> answers = new ArrayList<>();

    private Object next() throws InterruptedException {
        // Counts the answers before waiting, so each call returns the entry that arrives after the
        // call, not an earlier one.
        final int n = answers.size();
        TestSupport.waitFor(() -> answers.size() > n);
        return answers.get(n);
    }

    @Before
    public void setUp() throws Exception {
        // AppContext must hold the application before the backend and repositories are used.
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSupport.backend();
    }

    @Test
    public void followSetIsReportedByTheStatusForThatUserOnly() throws Exception {
        MediaListRepository.getDetail("v3", TestSupport.record(answers));
        assertEquals("cp1", ((MediaDetail) next()).getProvider().getId());

        // cancel 0 starts following, 1 ends it.
        MediaListRepository.setFollowStatus("cp1", 0, "u-follow", TestSupport.record(answers));
        // The follow is set for user u-follow only.
        assertTrue(((BaseEntity) next()).isOk());
        MediaListRepository.getFollowStatus("cp1", "u-follow", TestSupport.record(answers));
        // For the user who followed, islike is 1; for another user (next line) it stays 0.
        assertEquals(1, ((CpIsFollowEntity) next()).getData().cp.get(0).islike);
        MediaListRepository.getFollowStatus("cp1", "u-other", TestSupport.record(answers));
        assertEquals(0, ((CpIsFollowEntity) next()).getData().cp.get(0).islike);

        MediaListRepository.setFollowStatus("cp1", 1, "u-follow", TestSupport.record(answers));
        // Waits for the unfollow's answer, so the next status read sees it.
        next();
        MediaListRepository.getFollowStatus("cp1", "u-follow", TestSupport.record(answers));
        assertEquals(0, ((CpIsFollowEntity) next()).getData().cp.get(0).islike);
    }

    @Test
    public void anUnknownVideoComesBackAsAnError() throws Exception {
        MediaListRepository.getDetail("nope", TestSupport.record(answers));
        // An unknown id reaches the record callback as the string "error 404", not as a
        // MediaDetail.
        assertEquals("error 404", next());

        final List<String> failures = new ArrayList<>();
        PlayRepository.getInstance().requestPlay("nope", new PlayCallback() {
            @Override
            public void onSuccess(Play play) {
            }

            @Override
            public void onFailure(String error) {
                failures.add(error);
            }
        });
        // Only that onFailure is called is checked; the error text is not.
        TestSupport.waitFor(() -> !failures.isEmpty());
    }

    @Test
    public void aPlayNamesTheVideoOnTheStandInAndWhenItWasFetched() throws Exception {
        final List<Play> plays = new ArrayList<>();
        // This time is taken before the request, so lastTime >= before shows the play was stamped
        // during the fetch.
        long before = System.currentTimeMillis();
        PlayRepository.getInstance().requestPlay("v7", new PlayCallback() {
            @Override
            public void onSuccess(Play play) {
                plays.add(play);
            }

            @Override
            public void onFailure(String error) {
            }
        });
        TestSupport.waitFor(() -> !plays.isEmpty());
        assertEquals("http://localhost:18099/content/media/v7.mp4", plays.get(0).getUri());
        assertTrue(plays.get(0).lastTime >= before);
    }
}
