package com.example.hmo.bns.rooms.presentation.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.model.BnEmoji;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** The row of GIFs, stickers or big emojis of the chat's chooser; a tap hands the item on. */
public class RoomChatGifChooserAdapter extends RecyclerView.Adapter<RoomChatGifChooserAdapter.ViewHolder> {

    public interface OnEmojiClickListener {
        void onEmojiClick(BnEmoji emoji);
    }

    private final List<BnEmoji> emojis = new ArrayList<>();
    private final OnEmojiClickListener listener;

    public RoomChatGifChooserAdapter(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public void load(List<BnEmoji> items) {
        emojis.clear();
        emojis.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(Utils.getView(parent, R.layout.item_room_chat_gif));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BnEmoji emoji = emojis.get(position);
        try {
            Glide.with(holder.imageView.getContext()).load(emoji.getUrl())
                    .placeholder(R.drawable.ic_pic_placeholder).into(holder.imageView);
        } catch (Exception ignored) {
        }
        holder.itemView.setOnClickListener(v -> listener.onEmojiClick(emoji));
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
