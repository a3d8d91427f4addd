/*
 * Makes the holder for a view type under the given parent.
 */
package cn.jiguang.junion.adapter;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewHolderFactory<D> {
    ItemViewHolder<D> create(Context context, ViewGroup parent, int viewType);
}
