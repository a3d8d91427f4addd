/*
 * Inflates the album header row and forwards taps on the whole row to an optional click listener.
 * The bound data is never used.
 */
package cn.jiguang.junion.videodetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.jiguang.junion.R;
import cn.jiguang.junion.adapter.ItemViewHolder;

/** The album card of a video that belongs to an album; a tap goes to the item click listener. */
public class AlbumHeaderHolder extends ItemViewHolder<Object> {

    private ItemClickListener itemClickListener;

    public AlbumHeaderHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.jg_item_album_header, parent, false));
        // position is read when the tap happens, not when the listener is set. With no listener
        // set, taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, position);
                }
            }
        });
    }

    /**
     * Left empty, because the header's content comes from its layout alone.
     */
    @Override
    public void bind(Object data, List<Object> items) {
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
