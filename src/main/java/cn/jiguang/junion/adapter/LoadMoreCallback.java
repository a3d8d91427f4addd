/*
 * Paging pair: whether more can be loaded, and the load itself.
 */
package cn.jiguang.junion.adapter;

public interface LoadMoreCallback {
    boolean canLoadMore();

    void loadMore();
}
