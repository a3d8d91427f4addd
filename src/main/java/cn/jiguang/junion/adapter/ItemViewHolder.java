/*
 * Base holder for one row. The adapter sets position, data and the two listeners, then calls bind.
 * The click listener made in the constructor reads position and data only when a click happens, so
 * a reused holder reports the row it was last bound to.
 */
package cn.jiguang.junion.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.jiguang.junion.listener.ItemBindListener;
import cn.jiguang.junion.listener.ItemEventListener;

/**
 * A MultiTypeAdapter row: binds its data and hands a click on the row to the bind listener.
 */
public abstract class ItemViewHolder<D> extends RecyclerView.ViewHolder {

    public int position;
    public D data;
    protected ItemBindListener<D> bindListener;
    protected ItemEventListener<D> eventListener;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
        // One listener for the holder's whole life; nothing here removes it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bind listener set, the click is dropped.
                if (bindListener != null) {
                    bindListener.onItemClick(v, position, data);
                }
            }
        });
    }

    public abstract void bind(D data, List<D> items);

    /**
     * By default payloads are ignored and the whole row is bound again; override to apply only the
     * changed parts.
     */
    public void bindWithPayloads(D data, List<D> items, List<Object> payloads) {
        bind(data, items);
    }

    public void setBindListener(ItemBindListener<D> bindListener) {
        this.bindListener = bindListener;
    }

    public void setEventListener(ItemEventListener<D> eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Empty hooks; ConcatAdapter calls these directly for holders no MultiTypeAdapter owns, such
     * as headers and the footer.
     */
    public void onAttached() {
    }

    public void onDetached() {
    }
}
