/*
 * A result with no data: plain success, or an error code and message.
 */
package cn.jiguang.junion.inf;

public interface RequestCallback {

    void onSuccess();

    void onError(int code, String msg);
}
