/*
 * Forwards each text change it receives to RoomChatMemberActivity.onGifSearchTextChanged with the
 * same four arguments, so the activity can tell this input's edits apart from the message input's.
 */
package com.example.hmo.bns.rooms.presentation.chat.member;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

public final class MemberChatTextWatcherSecondary implements OnTextChangeListener {
    public final RoomChatMemberActivity activity;

    public MemberChatTextWatcherSecondary(RoomChatMemberActivity roomChatMemberActivity) {
        this.activity = roomChatMemberActivity;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        this.activity.onGifSearchTextChanged(text, start, before, count);
    }
}
