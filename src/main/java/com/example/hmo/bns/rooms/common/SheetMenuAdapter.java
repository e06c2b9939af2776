/*
 * Displays a list of menu rows, each with a title, an optional subtitle and an icon, and reports
 * the tapped row's MenuItem to the listener given at construction. The adapter keeps the caller's
 * list by reference and reads its size and items directly. The holder binds one MenuItem per
 * position.
 */
package com.example.hmo.bns.rooms.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.model.MenuItem;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.List;

public class SheetMenuAdapter extends RecyclerView.Adapter<SheetMenuAdapter.ViewHolder> {

    /**
     * Receives the row's MenuItem; the sheet fragments use its id to decide what to do.
     */
    public interface OnMenuClickListener {

        void onMenuItemClick(MenuItem menuItem);
    }

    private final List<MenuItem> items;
    private final OnMenuClickListener onMenuClickListener;

    public SheetMenuAdapter(List<MenuItem> items, OnMenuClickListener onMenuClickListener) {
        this.items = items;
        this.onMenuClickListener = onMenuClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_sheet_menu));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewTitle;
        private final TextView textViewSubtitle;
        private final ImageView imageViewIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.textViewTitle = itemView.findViewById(R.id.textViewTitle);
            this.textViewSubtitle = itemView.findViewById(R.id.textViewSubtitle);
            this.imageViewIcon = itemView.findViewById(R.id.imageViewIcon);
        }

        /**
         * The clicked view is unused; only the MenuItem captured at bind time is forwarded.
         */
        private void onItemClick(MenuItem menuItem, View view) {
            onMenuClickListener.onMenuItemClick(menuItem);
        }

        public void bind(MenuItem menuItem) {
            // getSubtitle must not be null. An empty subtitle hides its text view, and any other
            // length shows it.
            this.textViewSubtitle.setVisibility(ViewUtils.setVisible(menuItem.getSubtitle().length() > 0));

            // The listener is set again on every bind so a reused holder reports its current item
            // rather than an earlier one.
            this.itemView.setOnClickListener(v -> onItemClick(menuItem, v));

            this.textViewTitle.setText(menuItem.getTitle());
            this.textViewSubtitle.setText(menuItem.getSubtitle());
            this.imageViewIcon.setImageResource(menuItem.getIcon());
        }
    }
}
