package com.example.hmo.bns.rooms.presentation.chat;

/** The avatars of the members typing, shown in the chat's typing row (load(List<User>)). */
public class MemberTypingAdapter extends RoomChatMembersAdapter {
}
