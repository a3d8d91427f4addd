/*
 * Stand-in for com.lcodecore.tkrefreshlayout.RefreshListenerAdapter (TwinklingRefreshLayout library,
 * served by no registry): the listener a TwinklingRefreshLayout calls when a pull asks for a refresh
 * or for more. Subclasses override what they need.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** A pull down at the top of the content was released far enough. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** A pull up at the bottom of the content was released far enough. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
