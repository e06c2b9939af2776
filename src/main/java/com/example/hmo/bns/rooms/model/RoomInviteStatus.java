package com.example.hmo.bns.rooms.model;

public enum RoomInviteStatus {
    PENDING,
    ACCEPTED,
    DECLINED
}
