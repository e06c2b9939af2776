/*
 * Parses a room together with the user's join state from server JSON; the setters then let that
 * state be changed in place on the phone.
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

/** A room with the user's join state in it: request sent, accepted, and its id. */
public class GroupJoinRequest {

    private Group group;
    private boolean sent;
    private boolean accepted;
    private int requestId;

    public static GroupJoinRequest fromJson(JSONObject o) {
        GroupJoinRequest r = new GroupJoinRequest();
        r.group = Group.fromJson(o.optJSONObject("group"));
        // Missing flags read as false, and a missing request id reads as 0.
        r.sent = o.optBoolean("sent");
        r.accepted = o.optBoolean("accepted");
        r.requestId = o.optInt("request");
        return r;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The setters change only this object; nothing here talks to the server.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
}
