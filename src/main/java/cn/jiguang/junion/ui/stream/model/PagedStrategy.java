package cn.jiguang.junion.ui.stream.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows one page at a time: each delivery the next items not yet shown, at most PAGE_SIZE, an empty
 * list once they run out.
 */
public class PagedStrategy<T> implements DataStrategy<T> {

    static final int PAGE_SIZE = 10;

    private int shown;

    @Override
    public List<T> apply(LinkedList<T> list, int mode) {
        int from = Math.min(shown, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        shown = to;
        return new ArrayList<>(list.subList(from, to));
    }
}
