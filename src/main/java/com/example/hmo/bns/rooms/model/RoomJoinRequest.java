package com.example.hmo.bns.rooms.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A request to join a room, sent with the requester's private key. */
public class RoomJoinRequest {

    private final int groupId;
    private final int adminId;
    private final String requesterPrivateKey;
    private final int flag;

    public RoomJoinRequest(int groupId, int adminId, String requesterPrivateKey, int flag) {
        this.groupId = groupId;
        this.adminId = adminId;
        this.requesterPrivateKey = requesterPrivateKey;
        this.flag = flag;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("room", groupId).put("admin", adminId)
                .put("privatekey", requesterPrivateKey).put("flag", flag);
    }
}
