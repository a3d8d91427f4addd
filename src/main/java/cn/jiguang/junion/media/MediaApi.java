package cn.jiguang.junion.media;

import cn.jiguang.junion.data.entity.MediaList;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.repository.MediaListRepository;

import com.google.gson.JsonObject;

/**
 * The media list request: one page of a type of videos, in a channel when id is given.
 */
public class MediaApi {

    private static final MediaApi instance = new MediaApi();

    public static MediaApi getInstance() {
        return instance;
    }

    public void requestMedia(int type, int page, String id, MediaListCallback<MediaList> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("page", page);
        body.addProperty("channel_id", id);
        MediaListRepository.post(ApiUrls.getApiUrl() + "/media/list", body, MediaList.class, callback);
    }
}
