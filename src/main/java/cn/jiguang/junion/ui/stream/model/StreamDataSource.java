package cn.jiguang.junion.ui.stream.model;

import cn.jiguang.junion.ui.stream.StreamCallback;
import cn.jiguang.junion.ui.stream.StreamOption;

import java.util.List;

/**
 * A list of items that loads itself and hands them to a callback.
 */
public interface StreamDataSource<T> {

    void load(StreamCallback<T> callback);

    void setOption(StreamOption option);

    void addItems(List<T> items);
}
