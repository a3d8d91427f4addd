package cn.jiguang.junion.data.net;

/**
 * The answer of a content request, given on the main thread.
 */
public interface MediaListCallback<T> {

    void onSuccess(T t);

    /** code: the server's code or the HTTP status; message: what failed; detail: the reason. */
    void onError(int code, String message, String detail);
}
