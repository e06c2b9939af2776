package com.example.hmo.bns.rooms.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An invite to withdraw: the room, its admin, the sender's private key and the friend's public key. */
public class RoomInviteRequest {

    private final int roomId;
    private final int ownerId;
    private final String senderPrivateKey;
    private final String friendPublicKey;

    public RoomInviteRequest(int roomId, int ownerId, String senderPrivateKey, String friendPublicKey) {
        this.roomId = roomId;
        this.ownerId = ownerId;
        this.senderPrivateKey = senderPrivateKey;
        this.friendPublicKey = friendPublicKey;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("room", roomId).put("owner", ownerId)
                .put("privatekey", senderPrivateKey).put("friend", friendPublicKey);
    }
}
