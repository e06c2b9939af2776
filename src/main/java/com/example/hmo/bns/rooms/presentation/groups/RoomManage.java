package com.example.hmo.bns.rooms.presentation.groups;

import com.example.hmo.bns.rooms.model.Group;

import org.json.JSONObject;

/** A row of the rooms list: a room of the user, a joined room, a room to explore, or a section title. */
public class RoomManage {

    private RoomManageType type;
    private RoomManageGroup group;

    public static RoomManage fromJson(JSONObject o) {
        RoomManage row = new RoomManage();
        row.type = RoomManageType.valueOf(o.optString("type"));
        JSONObject group = o.optJSONObject("group");
        row.group = group == null ? null : new RoomManageGroup(Group.fromJson(group));
        return row;
    }

    public RoomManageType getType() {
        return type;
    }

    /** The room, null for a title row. */
    public RoomManageGroup getGroup() {
        return group;
    }
}
