/*
 * Returns every cached item and ignores the mode argument.
 */
package cn.jiguang.junion.ui.stream.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows the whole cached list.
 */
public class DefaultDataStrategy<T> implements DataStrategy<T> {

    @Override
    public List<T> apply(LinkedList<T> list, int mode) {
        // A new ArrayList on each call, so later edits to the cached LinkedList don't show in the
        // returned list.
        return new ArrayList<>(list);
    }
}
