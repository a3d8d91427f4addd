/*
 * Serves a stream of media items to a StreamCallback: load fetches from MediaApi while the cached
 * list is empty and otherwise replays the cache. A StreamOption set beforehand supplies the page
 * and channel id for each request and the refresh and data-obtain modes. Every result passes
 * through a DataStrategy, chosen by the data-obtain mode, that turns the full cached list into the
 * list shown. The callback receives both lists.
 */
package cn.jiguang.junion.ui.stream.model;

import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.MediaList;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.media.MediaApi;
import cn.jiguang.junion.ui.stream.StreamCallback;
import cn.jiguang.junion.ui.stream.StreamOption;

import java.util.LinkedList;
import java.util.List;

public final class MediaStreamController implements StreamDataSource<MediaInfo> {

    /**
     * Shared cache: fetchData and addItems both append to it. As soon as it holds anything, load
     * replays it instead of requesting.
     */
    private LinkedList<MediaInfo> mediaList = new LinkedList<>();
    private StreamOption streamOption;
    /**
     * Refresh mode 2 and data-obtain mode 3 stay in force until setOption brings a non-null
     * option. Mode 3 falls to the default strategy in createStrategy.
     */
    private int refreshMode = 2;
    private int requestType;
    private int dataObtainMode = 3;
    private DataStrategy<MediaInfo> strategy;

    public MediaStreamController(int type) {
        this.requestType = type;
    }

    @Override
    public void load(StreamCallback<MediaInfo> callback) {
        if (mediaList == null || mediaList.isEmpty()) {
            fetchData(callback);
        } else {
            dispatchList(refreshMode, dataObtainMode, mediaList, callback);
        }
    }

    @Override
    public void setOption(StreamOption option) {
        this.streamOption = option;
        // Only the two modes are copied out; page and channel are read from streamOption at every
        // fetch. So a null option keeps the previous modes, but fetchData then falls back to page
        // 1 and a null id.
        applyOption(option);
    }

    @Override
    public void addItems(List<MediaInfo> items) {
        if (items != null) {
            mediaList.addAll(items);
        }
    }

    private void applyOption(StreamOption option) {
        if (option == null) {
            return;
        }
        refreshMode = option.getRefreshMode();
        dataObtainMode = option.getDataObtainMode();
    }

    /**
     * Appends one page of results to the cached list and never clears it, so repeated calls
     * accumulate items. With no option set, it requests page 1 with a null id. An empty or null
     * response fires no callback at all; a failed request goes to the callback's onError.
     */
    public void fetchData(final StreamCallback<MediaInfo> callback) {
        int page = 1;
        String id = null;
        if (streamOption != null) {
            page = streamOption.getNum();
            // String concatenation makes the id non-null whenever an option is set.
            id = streamOption.getChannel_id() + "";
        }
        MediaApi.getInstance().requestMedia(requestType, page, id, new MediaListCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList result) {
                if (result == null || result.getData() == null || result.getData().isEmpty()) {
                    return;
                }
                mediaList.addAll(result.getData());
                dispatchList(refreshMode, dataObtainMode, mediaList, callback);
            }

            @Override
            public void onError(int code, String message, String detail) {
                callback.onError(code, message);
            }
        });
    }

    private void dispatchList(int mode, int strategyType, LinkedList<MediaInfo> list, StreamCallback<MediaInfo> callback) {
        // The strategy is built once, on the first dispatch, from the data-obtain mode at that
        // moment. Later option changes alter the mode passed to apply but not which strategy runs.
        if (strategy == null) {
            strategy = createStrategy(strategyType);
        }
        List<MediaInfo> viewList = strategy.apply(list, mode);
        callback.onResult(viewList, list);
    }

    private DataStrategy<MediaInfo> createStrategy(int type) {
        DataStrategy<MediaInfo> strategy;
        // Example: data-obtain mode 4 gives PagedStrategy, 5 gives CursorStrategy, and 3 or any
        // other value gives DefaultDataStrategy.
        switch (type) {
            case 4:
                strategy = new PagedStrategy<>();
                break;
            case 5:
                strategy = new CursorStrategy<>();
                break;
            default:
                strategy = new DefaultDataStrategy<>();
                break;
        }
        return strategy;
    }
}
