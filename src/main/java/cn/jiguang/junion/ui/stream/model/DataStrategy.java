package cn.jiguang.junion.ui.stream.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Picks what a stream shows out of everything it holds.
 */
public interface DataStrategy<T> {

    List<T> apply(LinkedList<T> list, int mode);
}
