/*
 * Lists room topics behind a fixed first row that starts room creation. The topics list always
 * holds a null placeholder at index 0, added by the constructor and again by load. getItemViewType
 * picks the create-room type by position 0 rather than by that null. Topic clicks reach
 * RoomOnClickListener with the bound Topic, and the create row forwards its clicked View to
 * CreateNewRoomListener.
 */
package com.example.hmo.bns.rooms.presentation.section.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.model.Topic;
import com.example.hmo.bns.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RoomOnClickListener onClickListener;
    private final CreateNewRoomListener onCreateNewRoomListener;

    /**
     * Index 0 is always the null placeholder and topics start at index 1, so 4 loaded topics give
     * a getItemCount of 5.
     */
    private final List<Topic> topics = new ArrayList<>();

    private static final int INDEX_TOPIC = 0;
    private static final int INDEX_CREATE_ROOM = 1;

    public TopicsAdapter(RoomOnClickListener onClickListener,
                         CreateNewRoomListener onCreateNewRoomListener) {
        this.onClickListener = onClickListener;
        this.onCreateNewRoomListener = onCreateNewRoomListener;

        // Fake room (only for view embedded in recyclerView)
        topics.add(null);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? INDEX_CREATE_ROOM : INDEX_TOPIC;
    }

    /**
     * Rebuilds the list around the placeholder; the range notify covers every position, from the
     * create row through the last topic.
     */
    public void load(List<Topic> topics) {
        this.topics.clear();
        notifyDataSetChanged();

        // fake room
        this.topics.add(null);
        this.topics.addAll(topics);

        notifyItemRangeChanged(0, this.topics.size());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only topic rows bind, so the null at position 0 is never passed to TopicViewHolder.bind.
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder viewHolder = (TopicViewHolder) holder;
            viewHolder.bind(topics.get(position));
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == INDEX_CREATE_ROOM)
            return new AddNewRoomViewHolder(Utils.getView(parent, R.layout.item_room_create_button));

        return new TopicViewHolder(Utils.getView(parent, R.layout.item_rooms_topic));
    }

    protected class TopicViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final ImageView imageViewTopicImg;
        private final TextView textViewTopicName;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            this.imageViewTopicImg = itemView.findViewById(R.id.imageViewIcCreateRoom);
            this.textViewTopicName = itemView.findViewById(R.id.textViewCreateNewRoom);
        }

        private void onTopicClicked(Topic topic, View view) {
            onClickListener.onClick(topic);
        }

        public void bind(Topic topic) {
            // The listener is set on each bind so a recycled row reports the topic it now shows.
            itemView.setOnClickListener(view -> onTopicClicked(topic, view));

            textViewTopicName.setText(topic.getTopicName());
            Glide.with(context)
                    .load(topic.getTopicImgUrl())
                    .circleCrop()
                    .into(imageViewTopicImg);
        }
    }

    protected class AddNewRoomViewHolder extends RecyclerView.ViewHolder {

        public AddNewRoomViewHolder(@NonNull View itemView) {
            super(itemView);
            // The listener is fixed at creation because this row shows the same content at every
            // bind.
            itemView.setOnClickListener(onCreateNewRoomListener::onCreateNewRoom);
        }
    }

    public interface RoomOnClickListener {
        void onClick(Topic topic);
    }

    public interface CreateNewRoomListener {
        void onCreateNewRoom(View view);
    }
}
