package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;

/** A friend of the user with whether the user has invited them to a room. */
public class RoomFriendInvite {

    private final User user;
    private final int ownerId;
    private boolean sent;

    public RoomFriendInvite(User user, int ownerId, boolean sent) {
        this.user = user;
        this.ownerId = ownerId;
        this.sent = sent;
    }

    public User getUser() {
        return user;
    }

    /** The room's admin. */
    public int getOwnerId() {
        return ownerId;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
