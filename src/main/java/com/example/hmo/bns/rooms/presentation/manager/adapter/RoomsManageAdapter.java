package com.example.hmo.bns.rooms.presentation.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.hmo.bns.R;
import com.example.hmo.bns.rooms.model.Group;
import com.example.hmo.bns.util.Utils;
import com.example.hmo.bns.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rooms the user manages; clicks are passed to the caller through OnClickListener.
 */
public class RoomsManageAdapter extends RecyclerView.Adapter<RoomsManageAdapter.ViewHolder> {

    private final List<Group> rooms = new ArrayList<>();
    private final OnClickListener onClickListener;
    private final Context context;

    public RoomsManageAdapter(OnClickListener onClickListener, Context context) {
        this.onClickListener = onClickListener;
        this.context = context;
    }

    /**
     * Adds rooms after the existing ones. For example, with 10 rooms plus 5 more, the call reports
     * 5 rows inserted from position 10.
     */
    public void append(List<Group> rooms){
        int size = this.rooms.size();
        this.rooms.addAll(rooms);
        notifyItemRangeInserted(size, rooms.size());
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * Returns the backing list itself, so any change the caller makes to it bypasses the notify
     * calls.
     */
    public List<Group> getRooms() {
        return rooms;
    }

    /**
     * Replaces the contents and redraws every row.
     */
    public void load(List<Group> groups){
        rooms.clear();
        this.rooms.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(rooms.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_room_joined, parent, false);
        return new ViewHolder(view);
    }

    public interface OnClickListener{
        void onClick(Group group);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView textViewRoomName, textViewRoomInfo, textViewRoomMode, textViewRoomUnreadMessages;
        private final ImageView imageViewRoomImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageViewRoomImg = itemView.findViewById(R.id.imageViewRoom);
            textViewRoomName = itemView.findViewById(R.id.textViewRoomName);
            textViewRoomInfo = itemView.findViewById(R.id.textViewRoomInfo);
            textViewRoomMode = itemView.findViewById(R.id.textViewRoomMode);
            textViewRoomUnreadMessages = itemView.findViewById(R.id.textViewRoomUnreadMessages);
        }

        private void onItemClick(Group group, View view){
            onClickListener.onClick(group);
        }

        public void bind(Group group){
            textViewRoomName.setText(group.getTitle());
            textViewRoomInfo.setText(Utils.showNumber(context, group.getMembersTotal()));
            // The trailing " - " joins the mode text to the member count shown next to it.
            textViewRoomMode.setText(String.format("%s - ", group.getGroupStatus().toString(context)));
            int unreadMessages = group.getUnreadMessages();
            // The badge is hidden only at exactly zero; any other value shows it.
            if(unreadMessages==0){
                ViewUtils.hideView(textViewRoomUnreadMessages);
            }else {
                ViewUtils.showView(textViewRoomUnreadMessages);
                // Counts of 99 or more are capped to "99+" to keep the badge short. For example,
                // 150 becomes "99+" and 98 stays "98".
                if(unreadMessages>=99){
                    textViewRoomUnreadMessages.setText("99+");
                }else {
                    textViewRoomUnreadMessages.setText("" + unreadMessages);
                }
            }

            Glide
                    .with(context)
                    .load(group.getPhoto())
                    .circleCrop()
                    .placeholder(R.drawable.ic_svg_group)
                    .into(imageViewRoomImg);

            // Set again on every bind so a recycled row reports its current room.
            itemView.setOnClickListener(view -> onItemClick(group, view));
        }
    }
}
