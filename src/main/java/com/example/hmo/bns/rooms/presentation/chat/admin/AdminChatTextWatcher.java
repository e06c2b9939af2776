/*
 * Forwards each text change it receives to RoomChatActivity.onMessageTextChanged, passing text,
 * start, before and count through unchanged; the activity is fixed at construction.
 */
package com.example.hmo.bns.rooms.presentation.chat.admin;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

public final class AdminChatTextWatcher implements OnTextChangeListener {
    public final RoomChatActivity activity;

    public AdminChatTextWatcher(RoomChatActivity roomChatActivity) {
        this.activity = roomChatActivity;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        this.activity.onMessageTextChanged(text, start, before, count);
    }
}
