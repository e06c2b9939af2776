/*
 * Forwards each text change it receives to RoomChatMemberActivity.onMessageTextChanged, passing
 * text, start, before and count through unchanged to the activity fixed at construction.
 */
package com.example.hmo.bns.rooms.presentation.chat.member;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

public final class MemberChatTextWatcher implements OnTextChangeListener {
    public final RoomChatMemberActivity activity;

    public MemberChatTextWatcher(RoomChatMemberActivity roomChatMemberActivity) {
        this.activity = roomChatMemberActivity;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        this.activity.onMessageTextChanged(text, start, before, count);
    }
}
