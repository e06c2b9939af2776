package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

/** A message to post in a room, signed with the sender's private key. */
public class MessageRequestBody {
    private final int roomId;
    private final String privateKey;
    private final GroupMessage message;

    public MessageRequestBody(int roomId, String privateKey, GroupMessage message) {
        this.roomId = roomId;
        this.privateKey = privateKey;
        this.message = message;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("roomId", roomId).put("privatekey", privateKey).put("message", message.toJson());
        } catch (Exception ignored) {
        }
        return o;
    }
}
