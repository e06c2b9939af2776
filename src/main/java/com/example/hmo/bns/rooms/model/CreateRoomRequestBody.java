/*
 * Holds the fields of a room create or update and turns them into the JSON body; the six-argument
 * constructor marks a create by passing room id -1.
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONException;
import org.json.JSONObject;

/** What the room forms send to create (no room id) or update a room. */
public class CreateRoomRequestBody {

    private final int roomId;
    private final String userId;
    private final String name;
    private final String desc;
    private final int topicId;
    private final int mode;
    private final String photo;

    public CreateRoomRequestBody(String userId, String name, String desc, int topicId, int mode, String photo) {
        this(-1, userId, name, desc, topicId, mode, photo);
    }

    public CreateRoomRequestBody(int roomId, String userId, String name, String desc, int topicId, int mode, String photo) {
        this.roomId = roomId;
        this.userId = userId;
        this.name = name;
        this.desc = desc;
        this.topicId = topicId;
        this.mode = mode;
        this.photo = photo;
    }

    public JSONObject toJson() throws JSONException {
        // In org.json, putting a null value removes the key, so a null userId, name or desc is
        // left out, while a null photo is sent as the empty string.
        return new JSONObject().put("room", roomId).put("userId", userId).put("name", name)
                .put("desc", desc).put("topic", topicId).put("mode", mode).put("photo", photo == null ? "" : photo);
    }
}
