package cn.jiguang.junion.ui.stream;

import java.util.List;

/**
 * Gets what a stream shows (its strategy's view) and everything it holds, or why a load failed.
 */
public interface StreamCallback<T> {

    void onResult(List<T> shown, List<T> all);

    void onError(int code, String message);
}
