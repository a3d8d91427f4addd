package com.rennolix.tjp.adapter.order;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.junion.common.util.DensityUtil;

/**
 * Order list divider: a gap above every row, the first one included, where the list's grey background shows.
 */
public class ListDividerItemHeaderDecorationOrder extends RecyclerView.ItemDecoration {

    private final int height;

    public ListDividerItemHeaderDecorationOrder(Context context) {
        height = DensityUtil.dp2px(context, 8);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, height, 0, 0);
    }
}
