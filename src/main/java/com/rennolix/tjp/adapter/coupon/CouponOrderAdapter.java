/*
 * Binds a list of coupon orders into RecyclerView rows and passes row taps and copy taps to the
 * ConnectCallback given at construction. The adapter keeps the list object it was handed rather
 * than a copy. addItem and setModels therefore change what getItemCount and onBindViewHolder see.
 * Neither method notifies the RecyclerView, so the rows change on screen only after the caller
 * makes a notify call.
 */
package com.rennolix.tjp.adapter.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennolix.tjp.R;
import com.rennolix.tjp.biyingniao.model.coupon.v3.BynCouponUseModelV3;

import java.util.List;

/**
 * 卡券订单列表: a row per order; a tap opens it, 复制 copies its order number.
 */
public class CouponOrderAdapter extends RecyclerView.Adapter<CouponOrderAdapter.ViewHolder> {

    private final Context context;
    /**
     * Not final, because setModels swaps in a whole new list. addItem appends to whichever list is
     * current, which also changes the caller's list object.
     */
    private List<BynCouponUseModelV3> models;
    private final ConnectCallback callback;

    public CouponOrderAdapter(Context context, List<BynCouponUseModelV3> models, ConnectCallback callback) {
        this.context = context;
        this.models = models;
        this.callback = callback;
    }

    public void addItem(BynCouponUseModelV3 model) {
        models.add(model);
    }

    public void setModels(List<BynCouponUseModelV3> models) {
        this.models = models;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.coupon_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Listeners are set again on every bind because holders are reused for other rows. Each
        // listener captures the order bound at that moment.
        final BynCouponUseModelV3 order = models.get(position);
        holder.orderSn.setText("订单号：" + order.getOrder_sn());
        holder.name.setText(order.getGoods_name());
        holder.price.setText("¥" + order.getPrice());
        holder.time.setText(order.getCreated_at());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time, so the callback gets the row's current
                // index. That index is RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                callback.itemCallback(holder.getAdapterPosition(), order);
            }
        });
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the order number string is passed on; the copying itself happens in the
                // callback.
                callback.itemCopyOrderSnCallback(holder.getAdapterPosition(), order.getOrder_sn());
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Finds the five text views once per inflated row, so each bind only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView orderSn;
        final TextView copy;
        final TextView name;
        final TextView price;
        final TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            orderSn = itemView.findViewById(R.id.coupon_order_sn);
            copy = itemView.findViewById(R.id.coupon_order_copy);
            name = itemView.findViewById(R.id.coupon_order_name);
            price = itemView.findViewById(R.id.coupon_order_price);
            time = itemView.findViewById(R.id.coupon_order_time);
        }
    }

    /**
     * Implemented by the screen that owns the list. Both methods receive the row's tap-time
     * position along with the order or its order number.
     */
    public interface ConnectCallback {
        void itemCallback(int position, BynCouponUseModelV3 order);

        void itemCopyOrderSnCallback(int position, String orderSn);
    }
}
