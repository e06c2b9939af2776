package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;

/** An invite to a room: who sent it, when, and where it stands. */
public class InviteRequest {

    private final int id;
    private final Group group;
    private final User userSender;
    private final long timeReq;
    private final RoomInviteStatus status;

    public InviteRequest(int id, Group group, User userSender, long timeReq, RoomInviteStatus status) {
        this.id = id;
        this.group = group;
        this.userSender = userSender;
        this.timeReq = timeReq;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public Group getGroup() {
        return group;
    }

    public User getUserSender() {
        return userSender;
    }

    public long getTimeReq() {
        return timeReq;
    }

    public RoomInviteStatus getStatus() {
        return status;
    }
}
