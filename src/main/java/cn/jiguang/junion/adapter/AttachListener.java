/*
 * Callback pair for when an item holder is attached, then later detached.
 */
package cn.jiguang.junion.adapter;

public interface AttachListener<H extends ItemViewHolder> {
    void onAttached(H holder);

    void onDetached(H holder);
}
