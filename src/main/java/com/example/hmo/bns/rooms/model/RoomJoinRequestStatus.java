package com.example.hmo.bns.rooms.model;

public enum RoomJoinRequestStatus {
    PENDING,
    ACCEPTED
}
