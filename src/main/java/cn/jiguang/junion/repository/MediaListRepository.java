package cn.jiguang.junion.repository;

import android.util.Pair;

import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.common.net.BaseEntity;
import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.control.ControlManage;
import cn.jiguang.junion.core.AppInfo;
import cn.jiguang.junion.core.HttpClient;
import cn.jiguang.junion.data.entity.CpIsFollowEntity;
import cn.jiguang.junion.data.entity.MediaDetail;
import cn.jiguang.junion.data.entity.MediaList;
import cn.jiguang.junion.data.entity.UgcIsLike;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.dispatch.TaskExecutor;
import cn.jiguang.junion.inf.RequestCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

/**
 * The content api's requests: a video's detail and related list, likes and follows.
 */
public class MediaListRepository {

    private static final Gson GSON = new Gson();

    public static void getDetail(String videoId, MediaListCallback<MediaDetail> callback) {
        post(ApiUrls.getApiUrl() + "/media/detail", params("video_id", videoId), MediaDetail.class, callback);
    }

    public static void getRelated(String videoId, MediaListCallback<MediaList> callback) {
        post(ApiUrls.getApiUrl() + "/media/related", params("video_id", videoId), MediaList.class, callback);
    }

    /** Page {@code page} (from 1) of the videos of an album. */
    public static void getAlbumVideos(String albumId, int page, MediaListCallback<MediaList> callback) {
        JsonObject body = params("album_id", albumId);
        body.addProperty("page", page);
        post(ApiUrls.getApiUrl() + "/media/album", body, MediaList.class, callback);
    }

    /** isLike is the state the user sets: 1 liked, 0 not. */
    public static void likeVideo(String videoId, int isLike, String userHash, MediaListCallback<BaseEntity> callback) {
        JsonObject body = params("video_id", videoId);
        body.addProperty("islike", isLike);
        body.addProperty("user_hash", userHash);
        post(ApiUrls.getApiUrl() + "/video/like", body, BaseEntity.class, callback);
    }

    public static void getLikeStatus(String videoId, String userHash, MediaListCallback<UgcIsLike> callback) {
        JsonObject body = params("video_id", videoId);
        body.addProperty("user_hash", userHash);
        post(ApiUrls.getApiUrl() + "/video/like/status", body, UgcIsLike.class, callback);
    }

    public static void getFollowStatus(String cpId, String userHash, MediaListCallback<CpIsFollowEntity> callback) {
        JsonObject body = params("cp_id", cpId);
        body.addProperty("user_hash", userHash);
        post(ApiUrls.getApiUrl() + "/cp/follow/status", body, CpIsFollowEntity.class, callback);
    }

    /** cancel is the state the user leaves: 1 (was following) unfollows, 0 follows. */
    public static void setFollowStatus(String cpId, int cancel, String userHash, MediaListCallback<BaseEntity> callback) {
        JsonObject body = params("cp_id", cpId);
        body.addProperty("cancel", cancel);
        body.addProperty("user_hash", userHash);
        post(ApiUrls.getApiUrl() + "/cp/follow", body, BaseEntity.class, callback);
    }

    private static JsonObject params(String name, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(name, value);
        return body;
    }

    /**
     * Once the control config allows it, posts the JSON body to the url off the main thread and
     * answers on the main thread: the parsed entity when the status is 200 and its code ok, else
     * onError with the code (or HTTP status), the message and the body.
     */
    public static <T extends BaseEntity> void post(final String url, final JsonObject body, final Class<T> type,
                                                   final MediaListCallback<T> callback) {
        // The control config is checked first: none is fetched, one switched off ends the request.
        ControlManage.ensureControl(AppContext.getContext(), new RequestCallback() {
            @Override
            public void onSuccess() {
                request(url, body, type, callback);
            }

            @Override
            public void onError(final int code, final String msg) {
                TaskExecutor.instance.execute(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code, msg, msg);
                    }
                });
            }
        });
    }

    private static <T extends BaseEntity> void request(final String url, final JsonObject body, final Class<T> type,
                                                       final MediaListCallback<T> callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, String> resp = new HttpClient(url)
                        .post(body.toString(), AppInfo.getAppKey(), true, null);
                T entity = null;
                try {
                    entity = GSON.fromJson(resp.second, type);
                } catch (RuntimeException e) {
                    // Not JSON: reported below with the raw body.
                }
                final T result = entity;
                final int code = resp.first != HttpURLConnection.HTTP_OK || result == null ? resp.first : result.getCode();
                final String message = result == null ? "bad response" : result.getMsg();
                TaskExecutor.instance.execute(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        if (resp.first == HttpURLConnection.HTTP_OK && result != null && result.isOk()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(code, message, resp.second);
                        }
                    }
                });
            }
        });
    }
}
