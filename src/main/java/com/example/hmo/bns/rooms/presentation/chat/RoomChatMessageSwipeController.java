package com.example.hmo.bns.rooms.presentation.chat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a message to the right asks to reply to it; the row springs back. The header and the
 * typing row can't be swiped.
 */
public class RoomChatMessageSwipeController extends ItemTouchHelper.Callback {

    public interface OnActionListener {
        void onSwipe(int position);
    }

    private OnActionListener onActionListener;
    private RecyclerView recyclerView;

    public RoomChatMessageSwipeController(Context context) {
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        this.recyclerView = recyclerView;
        int type = viewHolder.getItemViewType();
        if (type == RoomChatMessagesAdapter.INDEX_HEADER || type == RoomChatMessagesAdapter.INDEX_TYPING || type < 0) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        if (onActionListener != null && position != RecyclerView.NO_POSITION) {
            onActionListener.onSwipe(position);
        }
    }
}
