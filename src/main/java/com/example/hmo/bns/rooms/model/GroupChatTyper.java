package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.models.User;

import org.json.JSONObject;

/** A member typing in a room: who, and when (epoch millis) the last keystroke reached the server. */
public class GroupChatTyper {
    private User user;
    private long timing;

    public static GroupChatTyper fromJson(JSONObject o) {
        GroupChatTyper t = new GroupChatTyper();
        JSONObject user = o.optJSONObject("user");
        t.user = user == null ? null : User.fromJson(user);
        t.timing = o.optLong("timing");
        return t;
    }

    public User getUser() {
        return user;
    }

    public long getTiming() {
        return timing;
    }
}
