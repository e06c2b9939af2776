package com.example.hmo.bns.rooms.model;

/** Kinds of rows in a room chat; HEADER and ISTYPING are local rows the server never sends. */
public enum MessageType {
    HEADER, MESSAGE, REPLAY_MESSAGE, LINK, REPLAY_LINK, PHOTO, REPLAY_PHOTO, ISTYPING;

    public static MessageType of(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return MESSAGE;
        }
    }
}
