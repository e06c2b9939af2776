package com.example.hmo.bns.rooms.presentation.groups;

import com.example.hmo.bns.rooms.model.Group;

/** The room shown by a row of the rooms list. */
public class RoomManageGroup {

    private final Group group;

    public RoomManageGroup(Group group) {
        this.group = group;
    }

    public int getIdGroup() {
        return group.getId();
    }

    public int getAdminGroup() {
        return group.getAdmin();
    }

    public Group getGroup() {
        return group;
    }
}
