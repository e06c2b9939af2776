/*
 * Forwards each text change it receives to RoomChatActivity.onGifSearchTextChanged with the same
 * four arguments, so one activity can tell this input's edits apart from the message input's.
 */
package com.example.hmo.bns.rooms.presentation.chat.admin;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

public final class AdminChatTextWatcherSecondary implements OnTextChangeListener {
    public final RoomChatActivity activity;

    public AdminChatTextWatcherSecondary(RoomChatActivity roomChatActivity) {
        this.activity = roomChatActivity;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        this.activity.onGifSearchTextChanged(text, start, before, count);
    }
}
