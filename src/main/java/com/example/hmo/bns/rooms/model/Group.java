/*
 * Parses one room from server JSON; the only setter is the member count, so every other field
 * stays as the server sent it.
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A chat room as the server describes it. */
public class Group implements Serializable {

    private int id;
    private int admin;
    /**
     * These defaults apply only to objects not built by fromJson, which overwrites every field.
     */
    private String title = "";
    private String description = "";
    private String photo = "";
    private GroupStatus groupStatus = GroupStatus.PRIVATE;
    private int idRoomTopic = -1;
    private int membersTotal;
    private int unreadMessages;

    public static Group fromJson(JSONObject o) {
        Group g = new Group();
        g.id = o.optInt("id");
        g.admin = o.optInt("admin");
        // optString without a fallback gives the empty string when a key is missing.
        g.title = o.optString("title");
        g.description = o.optString("description");
        g.photo = o.optString("photo");
        // A missing mode reads as 1 and a missing topic as -1; members and unread default to 0.
        g.groupStatus = GroupStatus.fromInt(o.optInt("mode", 1));
        g.idRoomTopic = o.optInt("topic", -1);
        g.membersTotal = o.optInt("members");
        g.unreadMessages = o.optInt("unread");
        return g;
    }

    public int getId() {
        return id;
    }

    public int getAdmin() {
        return admin;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoto() {
        return photo;
    }

    public GroupStatus getGroupStatus() {
        return groupStatus;
    }

    public int getIdRoomTopic() {
        return idRoomTopic;
    }

    public int getMembersTotal() {
        return membersTotal;
    }

    /**
     * Changes the count only in this object; nothing is sent to the server.
     */
    public void setMembersNumber(int membersNumber) {
        this.membersTotal = membersNumber;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
