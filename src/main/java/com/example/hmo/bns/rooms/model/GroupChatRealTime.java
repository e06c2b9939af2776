/*
 * Parses one real-time update for a room into three lists and a join-request count. Each JSON
 * array is optional: a missing one leaves its list empty, and a null input gives an object with
 * all lists empty and a count of 0.
 */
package com.example.hmo.bns.rooms.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What changed in a room since the last message shown: new and deleted messages, typers, requests. */
public class GroupChatRealTime {
    private final List<GroupMessage> newMessages = new ArrayList<>();
    private final List<Integer> deletedMessages = new ArrayList<>();
    private final List<GroupChatTyper> typers = new ArrayList<>();
    private long numberOfJoinRequests;

    public static GroupChatRealTime fromJson(JSONObject o) {
        GroupChatRealTime r = new GroupChatRealTime();
        if (o == null) {
            return r;
        }
        JSONArray a = o.optJSONArray("newMessages");
        for (int i = 0; a != null && i < a.length(); i++) {
            r.newMessages.add(GroupMessage.fromJson(a.optJSONObject(i)));
        }
        a = o.optJSONArray("deletedMessages");
        for (int i = 0; a != null && i < a.length(); i++) {
            // Entries that are not numbers are read as id 0.
            r.deletedMessages.add(a.optInt(i));
        }
        a = o.optJSONArray("typers");
        for (int i = 0; a != null && i < a.length(); i++) {
            r.typers.add(GroupChatTyper.fromJson(a.optJSONObject(i)));
        }
        // A missing count reads as 0.
        r.numberOfJoinRequests = o.optLong("numberOfJoinRequests");
        return r;
    }

    /**
     * The getters return the internal lists themselves, so changes a caller makes show up in this
     * object.
     */
    public List<GroupMessage> getNewMessages() {
        return newMessages;
    }

    public List<Integer> getDeletedMessages() {
        return deletedMessages;
    }

    public List<GroupChatTyper> getTypers() {
        return typers;
    }

    public long getNumberOfJoinRequests() {
        return numberOfJoinRequests;
    }
}
