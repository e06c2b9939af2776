package com.example.hmo.bns.rooms.presentation.members;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the room member rows. Replacing the list and appending pages to it are kept separate, so
 * paging notifies only the inserted range.
 */
public class RoomSearchMembersAdapter extends RecyclerView.Adapter<RoomSearchMembersAdapter.ViewHolder> {
    private final List<User> users;
    private final int roomId;

    public RoomSearchMembersAdapter(int roomId) {
        users = new ArrayList<>();
        this.roomId = roomId;
    }

    /**
     * The insert position is taken before adding. For 20 rows plus 10 new ones, rows 20 to 29 are
     * notified.
     */
    public void append(List<User> result) {
        int insertPosition = users.size();
        users.addAll(result);
        notifyItemRangeInserted(insertPosition, result.size());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Replaces all rows. A full change notification is used because the old and new sizes can
     * differ.
     */
    public void load(List<User> newQueryResult) {
        this.users.clear();
        this.users.addAll(newQueryResult);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(users.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_subscriber_member));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView textViewUserName;
        private final ImageView imageViewUserImg;
        private final ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            textViewUserName = itemView.findViewById(R.id.textViewUserName);
            imageViewUserImg = itemView.findViewById(R.id.imageViewUserImg);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        private void openUserProfile(User user, View view) {
            com.example.hmo.bns.rooms.Utils.onUserImageClick(user,context);
        }

        /**
         * The whole row opens the member's profile.
         */
        public void bind(User user, int position) {
            textViewUserName.setText(user.getName());
            Glide.with(context)
                    .load(user.getPhoto())
                    .circleCrop()
                    .placeholder(R.drawable.ic_pic_placeholder)
                    .into(imageViewUserImg);
            itemView.setOnClickListener(view -> openUserProfile(user, view));
        }
    }

}
