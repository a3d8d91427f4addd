package cn.jiguang.junion.videodetail;

import android.view.View;

/** A tap on a view inside a list row; index is the row's position. */
public interface ItemClickListener {
    void onClick(View view, int index);
}
