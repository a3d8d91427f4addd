package cn.jiguang.junion.listener;

/**
 * A row's event listener, handed to each holder by MultiTypeAdapter.
 */
public interface ItemEventListener<D> {
}
