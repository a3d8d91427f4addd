package cn.jiguang.junion.ui.stream.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows what was added since its last delivery; nothing new gives an empty list.
 */
public class CursorStrategy<T> implements DataStrategy<T> {

    private int cursor;

    @Override
    public List<T> apply(LinkedList<T> list, int mode) {
        List<T> added = new ArrayList<>(list.subList(Math.min(cursor, list.size()), list.size()));
        cursor = list.size();
        return added;
    }
}
