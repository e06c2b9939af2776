package com.example.hmo.bns.util;

/** Names shared with Firebase Cloud Messaging. */
public class FirebaseUtil {

    /** The messaging topic of a room's chat. */
    public static String getTopicId(int roomId) {
        return "room_" + roomId;
    }
}
