package com.example.hmo.bns.rooms.presentation.groups;

/** The kinds of row of the rooms list: a room, or the title over a section of rooms. */
public enum RoomManageType {
    MY,
    JOIN,
    EXPLORE,
    TITLE_MY,
    TITLE_JOIN,
    TITLE_EXPLORE
}
