/*
 * RecyclerView adapter over a caller-owned list of CartItem. Rows show the product and its
 * quantity, and the − and + buttons change the CartItem in place, rebind that row and then notify
 * an optional listener. getData returns the very list that was set, so the caller sees quantities
 * as the user changes them.
 */
package com.telvolia.demo.cashier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvolia.demo.cashier.databinding.ItemCartBinding;
import com.telvolia.demo.cashier.model.CartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The product grid: picture, name, price and quantity, with − and + changing the quantity.
 */
public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.ViewHolder> {
    private List<CartItem> data = new ArrayList<>();
    private OnQuantityChangeListener listener;

    public interface OnQuantityChangeListener {
        void onQuantityChanged();
    }

    /**
     * Keeps the given list, not a copy, and redraws every row; null gives an empty grid.
     */
    public void setData(List<CartItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<CartItem> getData() {
        return data;
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemCartBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartItem item = data.get(position);
        Context context = holder.binding.getRoot().getContext();
        // The image string is looked up as a drawable name in this app's package each time the row
        // binds.
        holder.binding.image.setImageResource(context.getResources().getIdentifier(
                item.getProduct().getImage(), "drawable", context.getPackageName()));
        holder.binding.name.setText(item.getProduct().getName());
        // Two decimals in the device locale: 3.5 shows as 3.50, or as 3,50 where the comma is the
        // decimal sign.
        holder.binding.price.setText(String.format("%.2f", item.getProduct().getPrice()));
        holder.binding.quantity.setText(String.valueOf(item.getQuantity()));
        // Handlers are set again on every bind, so they always act on the item currently shown in
        // this holder.
        holder.binding.reduce.setOnClickListener(v -> {
            item.decrease();
            onQuantityChanged(holder);
        });
        holder.binding.increase.setOnClickListener(v -> {
            item.increase();
            onQuantityChanged(holder);
        });
    }

    private void onQuantityChanged(ViewHolder holder) {
        // Rebinding the row refreshes its quantity text; the listener runs only after that.
        notifyItemChanged(holder.getBindingAdapterPosition());
        if (listener != null) {
            listener.onQuantityChanged();
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemCartBinding binding;

        ViewHolder(ItemCartBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
