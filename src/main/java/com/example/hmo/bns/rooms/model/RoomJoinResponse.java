package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

/** The server's answer to a join request. */
public class RoomJoinResponse {

    private int groupId;
    private int reqId;
    private RoomJoinRequestStatus reqStatus;

    public static RoomJoinResponse fromJson(JSONObject o) {
        RoomJoinResponse r = new RoomJoinResponse();
        r.groupId = o.optInt("room");
        r.reqId = o.optInt("id");
        r.reqStatus = RoomJoinRequestStatus.valueOf(o.optString("status", "PENDING"));
        return r;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getReqId() {
        return reqId;
    }

    public RoomJoinRequestStatus getReqStatus() {
        return reqStatus;
    }
}
