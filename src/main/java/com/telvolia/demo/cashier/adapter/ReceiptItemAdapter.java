/*
 * Read-only RecyclerView adapter listing ReceiptItem rows; setData keeps the caller's list and
 * redraws all rows, and a null list shows none.
 */
package com.telvolia.demo.cashier.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvolia.demo.cashier.databinding.ItemReceiptBinding;
import com.telvolia.demo.cashier.model.ReceiptItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Receipt lines: name, quantity, price and subtotal.
 */
public class ReceiptItemAdapter extends RecyclerView.Adapter<ReceiptItemAdapter.ViewHolder> {
    /**
     * Starts empty so the list can be counted before setData is called.
     */
    private List<ReceiptItem> data = new ArrayList<>();

    public void setData(List<ReceiptItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemReceiptBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReceiptItem item = data.get(position);
        holder.binding.name.setText(item.getName());
        // A quantity of 3 shows as x3.
        holder.binding.quantity.setText("x" + item.getQuantity());
        // Price and subtotal are shown as stored, with two decimals in the device locale; the
        // subtotal isn't recomputed from price and quantity here.
        holder.binding.price.setText(String.format("%.2f", item.getPrice()));
        holder.binding.subtotal.setText(String.format("%.2f", item.getSubtotal()));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemReceiptBinding binding;

        ViewHolder(ItemReceiptBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
