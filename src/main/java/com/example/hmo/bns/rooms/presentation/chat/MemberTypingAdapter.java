package com.example.hmo.bns.rooms.presentation.chat;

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

/** The avatars of the members typing, shown in the chat's typing row. */
public class MemberTypingAdapter extends RecyclerView.Adapter<MemberTypingAdapter.ViewHolder> {

    private final List<User> users = new ArrayList<>();

    public void load(List<User> typers) {
        users.clear();
        users.addAll(typers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_chat_avatar));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        user.putPhoto(holder.imageView.getContext(), holder.imageView, false);
        holder.imageView.setContentDescription(user.getName());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageViewUserImg);
        }
    }
}
