/*
 * Shows share targets as a horizontal row of text labels, in the order of the given list. The
 * constructor installs its own horizontal LinearLayoutManager and attaches itself to the
 * RecyclerView, so constructing it is all a caller does. A tap first records the platform with
 * DBS.addShareClick, then hands the platform and the fixed link to the ShareTarget callback.
 */
package com.example.hmo.bns.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.ShareItem;

import java.util.List;

/** The row of share targets, most used first; a tap shares the link to that platform. */
public class ShareIconsAdapter extends RecyclerView.Adapter<ShareIconsAdapter.ViewHolder> {

    /**
     * Receives the tapped item's platform code and the link given to the constructor.
     */
    public interface ShareTarget {
        void share(int platform, String link);
    }

    private final List<ShareItem> items;
    private final String link;
    private final ShareTarget target;

    public ShareIconsAdapter(RecyclerView list, List<ShareItem> items, String link, ShareTarget target) {
        this.items = items;
        this.link = link;
        this.target = target;
        // This replaces any layout manager the list already had.
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(this);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView v) {
            super(v);
            name = v;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The root of row_share_icon must be a TextView, or this cast throws ClassCastException.
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.row_share_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        final ShareItem item = items.get(position);
        h.name.setText(item.getName());
        h.name.setOnClickListener(v -> {
            // The click is counted before sharing, so it is recorded even if share then fails.
            DBS.addShareClick(item.getPlatform());
            target.share(item.getPlatform(), link);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
