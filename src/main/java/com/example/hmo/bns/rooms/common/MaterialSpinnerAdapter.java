/*
 * An ArrayAdapter whose filter always returns every item, so an auto-complete field backed by it
 * keeps offering all choices whatever text it holds.
 */
package com.example.hmo.bns.rooms.common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.List;

/** Drop-down adapter for a MaterialAutoCompleteTextView used as a spinner: typing never narrows it. */
public class MaterialSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final List<T> items;

    public MaterialSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<T> items) {
        super(context, resource, items);
        this.items = items;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only redraws the list; the adapter's items are never replaced by results.values.
                notifyDataSetChanged();
            }
        };
    }
}
