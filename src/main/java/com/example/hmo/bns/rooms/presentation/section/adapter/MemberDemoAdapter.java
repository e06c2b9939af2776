/*
 * Shows each User of a room as one avatar in a list that load fills in whole.
 */
package com.example.hmo.bns.rooms.presentation.section.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** A row of member avatars under a room. */
public class MemberDemoAdapter extends RecyclerView.Adapter<MemberDemoAdapter.ViewHolder> {

    private final List<User> users = new ArrayList<>();

    /**
     * Replaces the whole list and redraws every item; an empty list clears the row.
     */
    public void load(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_member_demo));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        // The adapter keeps no context, so the item view's own context is used to load the user's
        // photo into this holder's image view.
        user.putPhoto(holder.itemView.getContext(), holder.imageViewUser, false);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageViewUser;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewUser = itemView.findViewById(R.id.imageViewUser);
        }
    }
}
