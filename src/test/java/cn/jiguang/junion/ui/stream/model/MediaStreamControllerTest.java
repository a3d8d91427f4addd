/*
 * Runs under Robolectric and checks MediaStreamController's load, fetchData and addItems, using
 * the backend from TestSupport.backend. A single StreamCallback records, for every onResult, the
 * ids delivered as shown and the ids of everything the controller holds, and records every onError
 * code. Cached deliveries come back during the call itself; network deliveries are awaited with
 * waitFor. Each test checks what the different StreamOption settings (page size, channel and
 * data-obtain mode) deliver.
 */
package cn.jiguang.junion.ui.stream.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.MediaList;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.media.MediaApi;
import cn.jiguang.junion.ui.stream.StreamCallback;
import cn.jiguang.junion.ui.stream.StreamOption;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MediaStreamControllerTest {

    /** Every delivery: the ids shown, then the ids of everything held. */
    private final List<List<String>> shown = new ArrayList<>();
    private final List<List<String>> all = new ArrayList<>();
    /** Every onError's code. */
    private final List<Integer> errors = new ArrayList<>();
    /**
     * Each onResult adds one entry to shown and one to all, so index n in both lists is the nth
     * delivery.
     */
    private final StreamCallback<MediaInfo> callback = new StreamCallback<MediaInfo>() {
        @Override
        public void onResult(List<MediaInfo> shownItems, List<MediaInfo> allItems) {
            shown.add(ids(shownItems));
            all.add(ids(allItems));
        }

        @Override
        public void onError(int code, String message) {
            errors.add(code);
        }
    };

    private static List<String> ids(List<MediaInfo> items) {
        List<String> ids = new ArrayList<>();
        for (MediaInfo info : items) {
            ids.add(info.getVideo_id());
        }
        return ids;
    }

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSupport.backend();
    }

    @Test
    public void loadFetchesThePageOfTheChannelThenServesTheCacheAndFetchDataAppends() throws Exception {
        MediaStreamController controller = new MediaStreamController(1);
        StreamOption option = new StreamOption().setNum(2).setChannel_id(100);
        // The option object stays shared with the controller, so a later setNum changes the next
        // request.
        controller.setOption(option);

        controller.load(callback);
        // The first load goes over the network for channel 100 with a page size of 2.
        TestSupport.waitFor(() -> shown.size() == 1);
        assertEquals(Arrays.asList("v5", "v6"), shown.get(0));

        // Cached: delivered at once, no request.
        controller.load(callback);
        assertEquals(2, shown.size());
        assertEquals(Arrays.asList("v5", "v6"), all.get(1));

        // The next fetch is made with a page size of 1.
        option.setNum(1);
        controller.fetchData(callback);
        TestSupport.waitFor(() -> shown.size() == 3);
        // In this mode the fetched items are added after the cached v5 and v6, and the whole list
        // is delivered as shown.
        assertEquals(Arrays.asList("v5", "v6", "v1", "v2", "v3", "v4"), shown.get(2));
    }

    @Test
    public void anEmptyPageDeliversNothing() throws Exception {
        MediaStreamController controller = new MediaStreamController(2);
        controller.setOption(new StreamOption().setNum(9).setChannel_id(200));
        controller.load(callback);

        // The same request answered to a probe means the controller's answer has come too.
        final MediaList[] probe = new MediaList[1];
        // The same request the controller makes: first argument 2 (the controller's constructor
        // value), page size 9, channel "200".
        MediaApi.getInstance().requestMedia(2, 9, "200", new MediaListCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList mediaList) {
                probe[0] = mediaList;
            }

            @Override
            public void onError(int code, String message, String detail) {
            }
        });
        TestSupport.waitFor(() -> probe[0] != null);
        assertTrue(probe[0].getData().isEmpty());
        // Gives the controller's own answer time to arrive after the probe's, before checking that
        // nothing was delivered.
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void cursorShowsOnlyWhatWasAddedSinceItsLastDelivery() throws Exception {
        MediaStreamController controller = new MediaStreamController(2);
        controller.setOption(new StreamOption().setDataObtainMode(5).setChannel_id(200));
        controller.load(callback);
        TestSupport.waitFor(() -> shown.size() == 1);
        // Data-obtain mode 5: the first load shows all four fetched items.
        assertEquals(Arrays.asList("v7", "v8", "v9", "v10"), shown.get(0));

        MediaInfo extra = new MediaInfo();
        extra.setVideo_id("x1");
        // Items added by hand count as new since the last delivery.
        controller.addItems(Arrays.asList(extra));
        controller.load(callback);
        // Only x1 is shown this time, while all five items are held.
        assertEquals(Arrays.asList("x1"), shown.get(1));
        assertEquals(5, all.get(1).size());

        controller.load(callback);
        // With nothing added since, the third load delivers an empty shown list.
        assertTrue(shown.get(2).isEmpty());
    }

    @Test
    public void pagedShowsTheNextPagesItemsOnTheNextDelivery() throws Exception {
        MediaStreamController controller = new MediaStreamController(2);
        StreamOption option = new StreamOption().setDataObtainMode(4).setNum(1).setChannel_id(200);
        controller.setOption(option);
        controller.load(callback);
        TestSupport.waitFor(() -> shown.size() == 1);
        // Data-obtain mode 4: the first page gives four items.
        assertEquals(Arrays.asList("v7", "v8", "v9", "v10"), shown.get(0));

        option.setNum(2);
        controller.fetchData(callback);
        TestSupport.waitFor(() -> shown.size() == 2);
        // The next page's two items are shown alone, not together with the items already held.
        assertEquals(Arrays.asList("v11", "v12"), shown.get(1));
    }

    @Test
    public void aFailedRequestReachesOnError() throws Exception {
        String api = ApiUrls.getApiUrl();
        // Nothing listens on port 1, so the request fails to connect.
        ApiUrls.setApiUrl("http://localhost:1/content");
        try {
            new MediaStreamController(1).load(callback);
            TestSupport.waitFor(() -> !errors.isEmpty());
        } finally {
            // The real API URL is restored in finally, so later tests are unaffected even if the
            // wait fails.
            ApiUrls.setApiUrl(api);
        }
        // A connection failure arrives as code -1, and nothing is delivered through onResult.
        assertEquals(Arrays.asList(-1), errors);
        assertTrue(shown.isEmpty());
    }
}
