/*
 * Called with the clicked view, its row position and that row's data.
 */
package cn.jiguang.junion.listener;

import android.view.View;

public interface ItemBindListener<D> {
    void onItemClick(View view, int position, D data);
}
