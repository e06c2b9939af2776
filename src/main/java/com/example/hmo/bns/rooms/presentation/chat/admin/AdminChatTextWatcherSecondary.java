package com.example.hmo.bns.rooms.presentation.chat.admin;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

/**
 * Forwards GIF search text changes to the admin chat activity unchanged.
 */
public final class AdminChatTextWatcherSecondary implements OnTextChangeListener {
    public final RoomChatActivity activity;

    public AdminChatTextWatcherSecondary(RoomChatActivity roomChatActivity) {
        this.activity = roomChatActivity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        this.activity.onGifSearchTextChanged(charSequence, i, i2, i3);
    }
}
