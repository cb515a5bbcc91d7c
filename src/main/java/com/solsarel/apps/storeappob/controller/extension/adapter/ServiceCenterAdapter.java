/*
 * Lists plain strings in a RecyclerView, one row per string, using the shipping-note layout. A
 * tapped row's position goes to the OnItemClickListener given at construction. The list is kept by
 * reference, so its size and order when rows are bound decide what each row shows.
 */
package com.solsarel.apps.storeappob.controller.extension.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;

import java.util.List;

public class ServiceCenterAdapter extends RecyclerView.Adapter<ServiceCenterAdapter.ItemViewHolder> {

    private final List<String> itemList;
    private final OnItemClickListener itemClickListener;

    public ServiceCenterAdapter(
            List<String> itemList,
            OnItemClickListener itemClickListener
    ) {
        this.itemList = itemList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_shipping_note, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Position and text are both handed over on each bind, so a row rebound after scrolling
        // refreshes both.
        holder.bind(position, itemList.get(position), itemClickListener);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView itemTv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            itemTv = itemView.findViewById(R.id.adapter_shipping_note_txt);
        }

        public void bind(
                int position,
                String itemText,
                OnItemClickListener clickListener
        ) {
            itemTv.setText(itemText);
            // The handler captures the position at bind time, so if the list changes without a
            // rebind, a tap reports the old index.
            itemView.setOnClickListener(view -> clickListener.onItemClick(position));
        }
    }
}
