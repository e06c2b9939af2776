/*
 * Shows RoomManage rows as a list where rows without a room become section titles and the others
 * become room cards. load replaces all rows and append adds a page at the end, each telling
 * RecyclerView what changed. getItemViewType picks the layout, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder tells the holders apart by class. Room cards hand their
 * RoomManageGroup to the listener given at construction.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import android.content.Context;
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

/** The rooms list: section titles and room rows; a room row reports its room to the listener. */
public class RoomsManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRoomClickListener {
        void onRoomClick(RoomManageGroup group);
    }

    /**
     * View type codes from getItemViewType; onCreateViewHolder builds a room holder for any value
     * other than TYPE_TITLE.
     */
    private static final int TYPE_ROOM = 0;
    private static final int TYPE_TITLE = 1;

    private final List<RoomManage> rows = new ArrayList<>();
    private final Context context;
    private final OnRoomClickListener listener;

    public RoomsManagementAdapter(Context context, OnRoomClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load(List<RoomManage> rooms) {
        rows.clear();
        rows.addAll(rooms);
        notifyDataSetChanged();
    }

    /**
     * The insert range starts at the old size, so with 10 rows and 5 new ones RecyclerView is told
     * of positions 10 to 14 only, and rows already shown are not rebound.
     */
    public void append(List<RoomManage> rooms) {
        int size = rows.size();
        rows.addAll(rooms);
        notifyItemRangeInserted(size, rooms.size());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The choice rests on whether the row has a room, not on its RoomManageType, so a row of
        // type MY with no room is drawn as a title.
        return rows.get(position).getGroup() == null ? TYPE_TITLE : TYPE_ROOM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(Utils.getView(parent, R.layout.item_rooms_section_title));
        }
        return new RoomViewHolder(Utils.getView(parent, R.layout.item_user_room_joined));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a room holder is cast to TitleViewHolder, which holds because
        // onCreateViewHolder built one for each title position.
        if (holder instanceof RoomViewHolder) {
            ((RoomViewHolder) holder).bind(rows.get(position).getGroup());
        } else {
            ((TitleViewHolder) holder).bind(rows.get(position).getType());
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewTitle;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
        }

        void bind(RoomManageType type) {
            // Only TITLE_MY and TITLE_JOIN are tested; every other type gets the explore text.
            textViewTitle.setText(type == RoomManageType.TITLE_MY ? R.string.text_rooms_my
                    : type == RoomManageType.TITLE_JOIN ? R.string.text_rooms_joined : R.string.text_rooms_explore);
        }
    }

    /**
     * Not static, because binding needs the adapter's context and listener.
     */
    private class RoomViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageViewRoom;
        private final TextView textViewRoomName, textViewRoomInfo, textViewRoomMode, textViewRoomUnreadMessages;

        RoomViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewRoom = itemView.findViewById(R.id.imageViewRoom);
            textViewRoomName = itemView.findViewById(R.id.textViewRoomName);
            textViewRoomInfo = itemView.findViewById(R.id.textViewRoomInfo);
            textViewRoomMode = itemView.findViewById(R.id.textViewRoomMode);
            textViewRoomUnreadMessages = itemView.findViewById(R.id.textViewRoomUnreadMessages);
        }

        void bind(RoomManageGroup roomManageGroup) {
            Group group = roomManageGroup.getGroup();
            textViewRoomName.setText(group.getTitle());
            textViewRoomMode.setText(String.format("%s - ", group.getGroupStatus().toString(context)));
            textViewRoomInfo.setText(Utils.showNumber(context, group.getMembersTotal()));
            // Hidden on every bind, so a recycled view never keeps an unread count from another
            // room.
            ViewUtils.hideView(textViewRoomUnreadMessages);
            Glide.with(context).load(group.getPhoto()).circleCrop().placeholder(R.drawable.ic_svg_group)
                    .error(R.drawable.ic_svg_group).into(imageViewRoom);
            // Set again on each bind since holders are recycled; the lambda captures this row's
            // room, not its position.
            itemView.setOnClickListener(v -> listener.onRoomClick(roomManageGroup));
        }
    }
}
