package com.example.hmo.bns.rooms.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An invite to send: the room, the sender's private key and the friend's public key. */
public class FriendInvite {

    private final int roomId;
    private final String senderPrivateKey;
    private final String friendPublicKey;

    public FriendInvite(int roomId, String senderPrivateKey, String friendPublicKey) {
        this.roomId = roomId;
        this.senderPrivateKey = senderPrivateKey;
        this.friendPublicKey = friendPublicKey;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("room", roomId).put("privatekey", senderPrivateKey).put("friend", friendPublicKey);
    }
}
