/*
 * Backs a searchable RecyclerView list of phone codes. load fills the master list codes and the
 * displayed list codesSearch. The Filter builds a subset of codes from the search text and swaps
 * it into codesSearch. Item count and row binding read only codesSearch, so codes is read only by
 * the filter and by load. Tapping a row hands its PhoneCode to the listener given at construction.
 */
package com.example.hmo.bns.phones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.PhoneCode;

import java.util.ArrayList;
import java.util.List;

public class PhoneCodesAdapter extends RecyclerView.Adapter<PhoneCodesAdapter.PhoneCodeViewHolder> implements Filterable {

    /**
     * Master list that every filter pass starts from; codesSearch below is what the RecyclerView
     * actually shows.
     */
    private final List<PhoneCode> codes;
    private final List<PhoneCode> codesSearch;
    private final Filter filter;

    private final OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onClick(PhoneCode phoneCode);
    }

    public PhoneCodesAdapter(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        codes = new ArrayList<>();
        codesSearch = new ArrayList<>();
        // Built once per adapter. Android's Filter runs performFiltering on a worker thread and
        // publishResults on the main thread, so only publishResults touches the displayed list and
        // notifies the view.
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence search) {
                List<PhoneCode> filteredCodes = new ArrayList<>();

                // A null or empty search shows every code. A whitespace-only search also has
                // length above zero, but it trims to "", which every country name contains, so all
                // rows match too.
                if (search == null || search.length() == 0) {
                    filteredCodes.addAll(codes);
                } else {
                    String filterPattern = search.toString().toLowerCase().trim();
                    for (PhoneCode phoneCode : codes) {
                        // The country name matches by substring and the ISO code only by exact
                        // equality, both lowercased. With English names, "fr" matches ISO "FR" and
                        // also "France" and "South Africa" by name, while "fra" matches by name
                        // only.
                        if ((phoneCode.getCountry().toLowerCase().contains(filterPattern) || phoneCode.getIso().toLowerCase().equals(filterPattern))) {
                            filteredCodes.add(phoneCode);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredCodes;
                return results;
            }

            @Override
            protected void publishResults(CharSequence search, FilterResults results) {
                codesSearch.clear();
                // The cast matches the ArrayList built in performFiltering. Clearing and refilling
                // in place is needed because the field is final and is the list the adapter reads.
                codesSearch.addAll((ArrayList<PhoneCode>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return codesSearch.size();
    }

    /**
     * Replaces the master list with items, adds them to the displayed list and redraws every row;
     * the next filter pass rebuilds the displayed list from the master list.
     */
    public void load(List<PhoneCode> items) {
        codes.clear();
        codesSearch.addAll(items);
        codes.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneCodeViewHolder holder, int position) {
        holder.bind(codesSearch.get(position));
    }

    @NonNull
    @Override
    public PhoneCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhoneCodeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phone_code, parent, false));
    }

    /**
     * Looks up its views once when the row is inflated and keeps them for every later bind of the
     * recycled row.
     */
    protected class PhoneCodeViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        private final TextView textViewCode;
        private final TextView textViewCountry;
        private final ImageView imageViewFlag;

        public PhoneCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            textViewCode = itemView.findViewById(R.id.textViewCode);
            textViewCountry = itemView.findViewById(R.id.textViewCountry);
            imageViewFlag = itemView.findViewById(R.id.imageViewFlag);
        }

        private void onRowClick(PhoneCode phoneCode, View view) {
            clickListener.onClick(phoneCode);
        }

        private void bind(PhoneCode phoneCode) {
            // The click listener is set again on each bind because holders are recycled; the
            // lambda captures the code bound now, so a tap reports the row currently shown.
            itemView.setOnClickListener(v -> onRowClick(phoneCode, v));
            // For country "France" and ISO "FR" the label reads "France (FR)"; the calling code
            // goes in its own view.
            textViewCountry.setText(phoneCode.getCountry() + " (" + phoneCode.getIso() + ")");
            textViewCode.setText(phoneCode.getCode());
            // Glide fetches the flag from the address stored in the PhoneCode and center-crops it
            // into the image view.
            Glide.with(context).load(phoneCode.getFlag()).centerCrop().into(imageViewFlag);
        }
    }
}
