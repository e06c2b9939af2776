package com.example.hmo.bns.rooms.presentation.chat.member;

import com.example.hmo.bns.rooms.common.OnTextChangeListener;

/**
 * Forwards message-field text changes to the member chat activity unchanged.
 */
public final class MemberChatTextWatcher implements OnTextChangeListener {
    public final RoomChatMemberActivity activity;

    public MemberChatTextWatcher(RoomChatMemberActivity roomChatMemberActivity) {
        this.activity = roomChatMemberActivity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        this.activity.onMessageTextChanged(charSequence, i, i2, i3);
    }
}
