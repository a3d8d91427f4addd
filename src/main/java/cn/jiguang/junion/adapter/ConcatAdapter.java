package cn.jiguang.junion.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several MultiTypeAdapters in one list: the headers, then each adapter's items in the order the
 * adapters were added, then the footer. setItems takes one list of mixed items; each item goes to
 * the first adapter whose item class (MultiTypeAdapter.getItemClass) it belongs to, keeping its
 * order. The list is split again on every notifyDataChanged, so a list refilled in place shows after
 * it. Items are made, bound and attached by their own adapter, with that adapter's listeners and
 * their index within that adapter.
 */
public class ConcatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<MultiTypeAdapter> adapters = new ArrayList<>();
    private final List<List<Object>> parts = new ArrayList<>();
    /** The adapter each item view type came from. */
    private final Map<Integer, MultiTypeAdapter> typeOwners = new HashMap<>();
    private final List<ViewHolderFactory> headerFactories = new ArrayList<>();
    private ViewHolderFactory footerFactory;
    private List items;
    private RecyclerView recyclerView;
    /** The first header's; each further header's is one less. */
    private final int headerViewType = this.hashCode() - 1;
    private final int footerViewType = this.hashCode() + 1;

    public ConcatAdapter addAdapters(MultiTypeAdapter[] more) {
        for (MultiTypeAdapter adapter : more) {
            List<Object> part = new ArrayList<>();
            adapter.setItems(part);
            adapters.add(adapter);
            parts.add(part);
        }
        split();
        return this;
    }

    /** The only header: replaces those set or added before. */
    public ConcatAdapter setHeaderFactory(ViewHolderFactory factory) {
        headerFactories.clear();
        headerFactories.add(factory);
        return this;
    }

    /** One more header, below those set or added before. */
    public ConcatAdapter addHeaderFactory(ViewHolderFactory factory) {
        headerFactories.add(factory);
        return this;
    }

    public ConcatAdapter setFooterFactory(ViewHolderFactory factory) {
        this.footerFactory = factory;
        return this;
    }

    public ConcatAdapter setItems(List items) {
        this.items = items;
        notifyDataChanged();
        return this;
    }

    public void notifyDataChanged() {
        split();
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    private void split() {
        for (List<Object> part : parts) {
            part.clear();
        }
        if (items == null) {
            return;
        }
        for (Object item : items) {
            for (int i = 0; i < adapters.size(); i++) {
                if (adapters.get(i).getItemClass().isInstance(item)) {
                    parts.get(i).add(item);
                    break;
                }
            }
        }
    }

    private int headerCount() {
        return headerFactories.size();
    }

    /** {adapter, index in it} of an item position; null for the headers and the footer. */
    private int[] locate(int position) {
        int index = position - headerCount();
        if (index < 0) {
            return null;
        }
        for (int i = 0; i < parts.size(); i++) {
            if (index < parts.get(i).size()) {
                return new int[]{i, index};
            }
            index -= parts.get(i).size();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = headerCount() + (footerFactory != null ? 1 : 0);
        for (List<Object> part : parts) {
            count += part.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at == null) {
            return position < headerCount() ? headerViewType - position : footerViewType;
        }
        MultiTypeAdapter adapter = adapters.get(at[0]);
        int type = adapter.getItemViewType(at[1]);
        typeOwners.put(type, adapter);
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int header = headerViewType - viewType;
        if (header >= 0 && header < headerCount()) {
            return headerFactories.get(header).create(parent.getContext(), parent, viewType);
        } else if (viewType == footerViewType) {
            return footerFactory.create(parent.getContext(), parent, viewType);
        }
        return typeOwners.get(viewType).createItemHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at == null) {
            ((ItemViewHolder) holder).position = position;
            ((ItemViewHolder) holder).bind(null, items);
        } else {
            adapters.get(at[0]).bindItem((ItemViewHolder) holder, at[1]);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        MultiTypeAdapter owner = typeOwners.get(holder.getItemViewType());
        if (owner != null) {
            owner.onHolderAttached((ItemViewHolder) holder);
        } else {
            ((ItemViewHolder) holder).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        MultiTypeAdapter owner = typeOwners.get(holder.getItemViewType());
        if (owner != null) {
            owner.onHolderDetached((ItemViewHolder) holder);
        } else {
            ((ItemViewHolder) holder).onDetached();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
