/*
 * One shared instance posts a video id to the play endpoint. The decoded answer reaches the
 * caller's PlayCallback with the play stamped by arrival time, and any request error reaches it as
 * one failure string.
 */
package cn.jiguang.junion.ae;

import cn.jiguang.junion.common.net.BaseEntity;
import cn.jiguang.junion.data.entity.Play;
import cn.jiguang.junion.data.net.ApiUrls;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.player.ylplayer.PlayCallback;
import cn.jiguang.junion.repository.MediaListRepository;

import com.google.gson.JsonObject;

/**
 * Asks the content api where a video plays from; the play it gives carries the time it was
 * fetched (lastTime).
 */
public class PlayRepository {

    private static final PlayRepository instance = new PlayRepository();

    public static PlayRepository getInstance() {
        return instance;
    }

    /**
     * The answer's shape: the base envelope plus the play under data.
     */
    static class PlayAnswer extends BaseEntity {
        Play data;
    }

    public void requestPlay(String videoId, final PlayCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("video_id", videoId);
        MediaListRepository.post(ApiUrls.getPlayUrl(), body, PlayAnswer.class,
                new MediaListCallback<PlayAnswer>() {
                    @Override
                    public void onSuccess(PlayAnswer answer) {
                        // An answer without a play still reaches onSuccess, with null, so the
                        // callback must check for it.
                        if (answer.data != null) {
                            // Milliseconds since the epoch at the moment the answer arrived, set
                            // before the callback sees the play.
                            answer.data.lastTime = System.currentTimeMillis();
                        }
                        callback.onSuccess(answer.data);
                    }

                    @Override
                    public void onError(int code, String message, String detail) {
                        // Example: code 404 with message Not Found arrives as "404 Not Found"; the
                        // detail is dropped.
                        callback.onFailure(code + " " + message);
                    }
                });
    }
}
