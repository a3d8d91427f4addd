/*
 * Adapts a list of items to a RecyclerView, with an optional header row at position 0 and an
 * optional footer row after the last item. getItemViewType and getItemCount account for the header
 * and footer, and onCreateViewHolder routes each view type to the header, footer or item factory,
 * giving the new holder the bind and event listeners. Binding turns an adapter position into a
 * list index by subtracting one when a header factory is set, and may ask the load-more callback
 * for data first. The RecyclerView reference kept between attach and detach lets every notify
 * method post its work when the view is computing layout.
 */
package cn.jiguang.junion.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import cn.jiguang.junion.listener.ItemBindListener;
import cn.jiguang.junion.listener.ItemEventListener;

/**
 * 封装RecyclerView的Adapter
 */
public class MultiTypeAdapter<D> extends RecyclerView.Adapter {
    // item数据源
    private List<D> items;

    // item基本构造工厂
    private ViewHolderFactory<D> itemFactory;

    // 页眉构造工厂
    private ViewHolderFactory headerFactory;

    // 页脚构造工厂
    private ViewHolderFactory footerFactory;

    // 页眉、默认item、页脚的布局类型
    private int headerViewType = this.hashCode() - 1;
    /**
     * The view types are offsets from this adapter's hashCode. For example, a hash of 100 gives
     * header 99, default 101 and footer 97.
     */
    private int defaultViewType = this.hashCode() + 1;
    private int footerViewType = this.hashCode() - 3;

    /**
     * Every holder made by createItemHolder gets this listener. getItemClass also reads it.
     */
    private ItemBindListener<D> holderListener;

    private ItemEventListener<D> itemListener;
    private AttachListener attachListener;

    private RecyclerView recyclerView;

    /**
     * bindItem calls this when a bound position is near the end of the list and canLoadMore()
     * returns true.
     */
    private LoadMoreCallback loadMoreCallback; // 更多数据加载回调接口
    /**
     * Sets how many positions from the end of the list start a load-more request.
     */
    private int prefetchCount = 4;

    /**
     * When this is null, every data row gets defaultViewType. Header and footer types never go
     * through it.
     */
    private TypeResolver<D> typeResolver;  // item多布局解析器

    /**
     * 添加绑定事件
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast requires every holder to come from createItemHolder.
        bindItem((ItemViewHolder<D>) holder, position);
    }

    /**
     * 添加绑定事件
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, @NonNull List payloads) {
        // Non-empty payloads give a partial rebind. An empty list falls back to a full bind.
        bindItemWithPayloads((ItemViewHolder<D>) holder, position, payloads);
    }

    /**
     * 创建item视图
     */
    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * 视图添加到窗口
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((ItemViewHolder) holder);
    }

    /**
     * 视图从窗口移除
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((ItemViewHolder) holder);
    }

    /**
     * 获取item的数据类型
     */
    public Class getItemClass() {
        // Reads the first type argument of the first generic interface declared by the object's
        // own class, trying the item factory, then the bind listener, then the event listener. The
        // class must implement the interface directly with a concrete type, as an anonymous class
        // does; otherwise the cast or the array index fails.
        if (itemFactory != null) {
            return (Class<D>) ((ParameterizedType) itemFactory.getClass()
                    .getGenericInterfaces()[0]).getActualTypeArguments()[0];
        } else if (holderListener != null) {
            return (Class<D>) ((ParameterizedType) holderListener.getClass()
                    .getGenericInterfaces()[0]).getActualTypeArguments()[0];
        } else if (itemListener != null) {
            return (Class<D>) ((ParameterizedType) itemListener.getClass()
                    .getGenericInterfaces()[0]).getActualTypeArguments()[0];
        } else {
            throw new IllegalArgumentException("无法获取具体item类型");
        }
    }

    /**
     * 设置页眉构造工厂对象
     */
    public <H> MultiTypeAdapter<D> setHeaderFactory(ViewHolderFactory<H> factory) {
        // The header's data type may differ from D, because bindItem passes null as the header's
        // data.
        this.headerFactory = factory;
        return this;
    }

    /**
     * 设置item构造工厂对象
     */
    public MultiTypeAdapter<D> setItemFactory(ViewHolderFactory<D> factory) {
        this.itemFactory = factory;
        return this;
    }

    /**
     * 设置页脚构造工厂对象
     */
    public <F> MultiTypeAdapter<D> setFooterFactory(ViewHolderFactory<F> factory) {
        this.footerFactory = factory;
        return this;
    }

    /**
     * 设置item多布局解析器
     */
    public MultiTypeAdapter<D> setTypeResolver(TypeResolver<D> resolver) {
        this.typeResolver = resolver;
        return this;
    }

    /**
     * 设置预设更新数量
     *
     * @param count 预设更新项
     */
    public MultiTypeAdapter<D> setPreloadCount(int count) {
        // A larger count requests more data earlier (see shouldLoadMore).
        this.prefetchCount = count;
        return this;
    }

    /**
     * 设置底部加载更多回调接口
     */
    public MultiTypeAdapter<D> setLoadMoreCallback(LoadMoreCallback loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
        return this;
    }

    /**
     * 设置布局类型绑定监听
     *
     * @param holderListener item布局对象的绑定
     */
    public MultiTypeAdapter<D> setItemBindListener(ItemBindListener<D> holderListener) {
        this.holderListener = holderListener;
        return this;
    }

    /**
     * 设置布局类型事件监听
     *
     * @param itemListener 布局对象item数据的绑定
     */
    public MultiTypeAdapter<D> setItemEventListener(ItemEventListener<D> itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    /**
     * 设置布局添加移除监听
     */
    public MultiTypeAdapter<D> setAttachListener(AttachListener attachListener) {
        this.attachListener = attachListener;
        return this;
    }

    /**
     * 创建item实例对象
     *
     * @param parent   绑定ViewGroup
     * @param viewType 布局类型
     */
    public @NonNull ItemViewHolder<D> createItemHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerFactory == null && itemFactory == null && footerFactory == null) {
            throw new IllegalArgumentException("所有item构造器不可以都是null");
        }

        ItemViewHolder<D> holder = null;
        // The header or footer factory is used only when the type matches and that factory is set.
        // Every other type, including types from the typeResolver, goes to itemFactory, which gets
        // viewType so it can choose a layout.
        if (viewType == headerViewType && headerFactory != null) {
            holder = headerFactory.create(parent.getContext(), parent, viewType);
        } else if (viewType == footerViewType && footerFactory != null) {
            holder = footerFactory.create(parent.getContext(), parent, viewType);
        } else if (itemFactory != null) {
            holder = itemFactory.create(parent.getContext(), parent, viewType);
        }

        // Reached when no factory matched or the matching factory returned null.
        if (holder == null) {
            throw new IllegalArgumentException();
        }

        if (holderListener != null) {
            holder.setBindListener(holderListener);
        }

        if (itemListener != null) {
            holder.setEventListener(itemListener);
        }
        return holder;
    }

    /**
     * 事件传递到holder以方便绑定数据
     *
     * @param holder   数据绑定
     * @param position 数据下标
     */
    public void bindItem(@NonNull ItemViewHolder<D> holder, @SuppressLint("RecyclerView") int position) {
        // Runs on every bind in the prefetch window while canLoadMore() is true, so the callback
        // may be called many times.
        if (shouldLoadMore(position) && hasLoadMore()) {
            loadMoreCallback.loadMore();
        }
        holder.position = position;
        if (getItemViewType(position) == headerViewType && headerFactory != null) {
            holder.bind(null, items);
        } else if (getItemViewType(position) == footerViewType && footerFactory != null) {
            holder.bind(null, items);
        } else {
            // With a header factory, position 3 maps to items index 2. When the index is past the
            // list, nothing is bound and the holder keeps its earlier data.
            int currentIndex = headerFactory != null ? position - 1 : position;
            if (items != null && currentIndex < items.size()) {
                holder.bind(items.get(currentIndex), items);
                // holder.data is set only after bind returns.
                holder.data = items.get(currentIndex);
            }
        }
    }

    private boolean hasLoadMore() {
        return this.loadMoreCallback != null && this.loadMoreCallback.canLoadMore();
    }

    /**
     * 设置item bind事件
     */
    public void bindItemWithPayloads(@NonNull ItemViewHolder<D> holder, @SuppressLint("RecyclerView") int position, @NonNull List<Object> payloads) {
        // The base class's payload overload passes an empty list to the two-argument
        // onBindViewHolder, which makes it a full bindItem, including the load-more check. A
        // non-empty list skips that check.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.position = position;
            int currentIndex = headerFactory != null ? position - 1 : position;
            if (items != null && currentIndex < items.size()) {
                holder.bindWithPayloads(items.get(currentIndex), items, payloads);
                holder.data = items.get(currentIndex);
            }
        }
    }

    /**
     * Stores the given list reference. While the adapter is detached, nothing is notified; the
     * list is read on the next layout.
     */
    public MultiTypeAdapter<D> setItems(List<D> items) {
        this.items = items;
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyDataChanged();
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataChanged();
                    }
                });
            }
        }
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The notify methods use this reference. After detach it is null and they do nothing.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        // For example, 10 items plus a header and a footer gives 12. No items with both factories
        // gives 2.
        int count = 0;
        if (headerFactory != null) {
            count++;
        }
        if (footerFactory != null) {
            ++count;
        }
        if (items != null) {
            count += items.size();
        }
        return count;
    }

    /**
     * 判断是否需要更多数据
     */
    private boolean shouldLoadMore(int position) {
        // Positions 0 to 2 never trigger. With 22 rows and prefetchCount 4, binding positions 18
        // to 21 triggers a load.
        return position > 2 && position >= getItemCount() - prefetchCount;
    }

    /**
     * 设置item类型解析结果
     *
     * @param position 项目的数据下标
     */
    @Override
    public int getItemViewType(int position) {
        int itemCount = items != null ? items.size() : 0;
        if (position == 0 && headerFactory != null) {
            return headerViewType;
        } else if (footerFactory != null && position == itemCount + (headerFactory != null ? 1 : 0)) {
            return footerViewType;
        }
        int currentIndex = headerFactory != null ? position - 1 : position;
        if (items != null) {
            // A null items list gives defaultViewType for data rows.
            return resolveViewType(items.get(currentIndex), currentIndex);
        } else {
            return defaultViewType;
        }
    }

    /**
     * 项目类型解析结果
     */
    int resolveViewType(D data, int position) {
        // Package-private, so code outside this package can't change how data rows resolve.
        return typeResolver != null ? typeResolver.resolve(data, position) : defaultViewType;
    }

    /**
     * 通知布局更新
     */
    public final void notifyDataChanged() {
        // RecyclerView throws if an adapter notifies during layout, so in that case the call is
        // posted to run after the current pass.
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyDataSetChanged();
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * 通知布局插入数据
     *
     * @param positionStart 开始位置
     * @param itemCount     插入数量
     */
    public final void notifyItemsInserted(final int positionStart, final int itemCount) {
        // positionStart is an adapter position, so when a header factory is set the caller must
        // count the header.
        if (recyclerView != null) {
            if (!recyclerView.isComputingLayout()) {
                notifyItemRangeInserted(positionStart, itemCount);
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRangeInserted(positionStart, itemCount);
                    }
                });
            }
        }
    }

    /**
     * 绑定过程事件传递
     *
     * @param holder 视图绑定
     */
    public void onHolderAttached(ItemViewHolder holder) {
        // The base class is called first, then the holder's own hook, then the external listener.
        // onHolderDetached uses the same order.
        super.onViewAttachedToWindow(holder);
        holder.onAttached();
        if (attachListener != null) {
            attachListener.onAttached(holder);
        }
    }

    /**
     * 移除过程事件传递
     */
    public void onHolderDetached(ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
        if (attachListener != null) {
            attachListener.onDetached(holder);
        }
    }
}
